/*
 * Stand-in for the Umeng SDK (an outside service that no registry here serves): the description of a new version.
 * The stand-in never has one.
 */
package com.umeng.update;

public class UpdateResponse {
}
