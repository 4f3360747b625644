/*
 * Stand-in for CallCall's file server (part of stubs/, not the real server): uploads are kept
 * under target/stub-files and served back by GET.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

class Files {
    /** The picture of the waiting ad that getADList names. */
    static final String AD_PICTURE = "ad/waiting.png";

    private final Path root;
    private final AtomicInteger count = new AtomicInteger();

    Files(Path root) throws IOException {
        this.root = root;
        java.nio.file.Files.createDirectories(root.resolve("ad"));
        BufferedImage ad = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = ad.createGraphics();
        g.setColor(new Color(0x4CAF50));
        g.fillRect(0, 0, 320, 120);
        g.dispose();
        ImageIO.write(ad, "png", root.resolve(AD_PICTURE).toFile());
    }

    /** Stores an upload and answers the path that GET serves it under. */
    String store(String name, byte[] body) throws IOException {
        String safe = name == null ? "file" : Paths.get(name).getFileName().toString().replaceAll("[^\\w.-]", "_");
        String path = "files/" + System.currentTimeMillis() + "-" + count.incrementAndGet() + "-" + safe;
        Path target = root.resolve(path);
        java.nio.file.Files.createDirectories(target.getParent());
        java.nio.file.Files.write(target, body);
        return path;
    }

    /** The stored file behind a GET path, or null. */
    File find(String path) {
        Path p = root.resolve(path.replaceFirst("^/+", "")).normalize();
        return p.startsWith(root) && p.toFile().isFile() ? p.toFile() : null;
    }

    static String contentType(String name) {
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }
}
