/*
 * Shows whether the account has QQ linked and lets the user link or unlink it. On start, initView
 * asks the server for the account's SSO info and marks QQ as bound only when a QQ entry with a
 * non-empty token comes back. Tapping the QQ row, unless a bind is already running, either starts
 * OAuth through the social SDK or opens a confirm dialog for unbinding. A successful OAuth fills a
 * QQSSOInfo with the openid, token and expiry from the auth result, plus the avatar and nickname
 * from a profile request, then sends it with bindSSO. From OAuth start until that flow ends,
 * isBinding is set and a touch-eating mask covers the page.
 */
package com.zalnolor.callcall.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnolor.callcall.R;
import com.zalnolor.callcall.entity.GetSSOInfo;
import com.zalnolor.callcall.entity.QQSSOInfo;
import com.zalnolor.callcall.entity.RequestStatusCode;
import com.zalnolor.callcall.httpInterface.IServerInterfaceCallBack;
import com.zalnolor.callcall.httpInterface.UserInterfaces;
import com.pelnolio.ui.SweetAlert.SweetAlertDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;

import com.zalnolor.callcall.util.CommonUtil;
import java.util.Map;

public class BindSocialActivity extends BSActivity {

	QQSSOInfo qqSsoInfo = null;
	Boolean isBinding = false;

	RelativeLayout titleLayout;
	
	LinearLayout qq_binder_layout;
	TextView qq_bind_status;
	View bind_mask;
	
	UMSocialService mController;
	
	Boolean isQQBinded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindsocial);
		// The QQ SSO handler is registered with this SDK service right after, inside onCreate,
		// before any tap can start OAuth.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		qq_binder_layout = (LinearLayout) findViewById(R.id.qq_binder_layout);
		qq_bind_status = (TextView) findViewById(R.id.qq_bind_status);
		bind_mask = findViewById(R.id.bind_mask);
		qq_binder_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qq_binder_layout();
			}
		});
		initView();
	}
	
	void initView() {
		setTitle(titleLayout, R.string.bind_social_title);

		ImageView backButton = (ImageView) titleLayout.findViewById(R.id.left_icon);
		backButton.setImageResource(R.drawable.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		UserInterfaces userInterfaces = new UserInterfaces(this);
		userInterfaces
				.setOnRequestFinishedListener(new IServerInterfaceCallBack() {

					@Override
					public void onRequestFinished(Object obj, String errInfo) {
						// 判断是否绑定QQ
						if (errInfo == null) {
							GetSSOInfo getSSO = (GetSSOInfo) obj;
							// A null result or a missing QQ entry both count as unbound, as does
							// any request error below.
							if (getSSO == null
									|| getSSO.getSSOInfo().getqq() == null) {
								isQQBinded = false;
								qq_bind_status
										.setText(R.string.unbind_status_text);
							} else {
								QQSSOInfo qq = getSSO.getSSOInfo().getqq();
								// A QQ entry with an empty token is still treated as unbound.
								if (qq.getToken().equals("")) {
									isQQBinded = false;
									qq_bind_status
											.setText(R.string.unbind_status_text);

								} else {
									isQQBinded = true;

									qq_bind_status
											.setText(R.string.bind_status_text);

								}
							}
						} else {
							isQQBinded = false;
							qq_bind_status
									.setText(R.string.unbind_status_text);
						}
					}
				});
		userInterfaces.getSSOInfo();
	}

	

	public void qq_binder_layout() {
		// Taps are ignored while isBinding is set, so a second OAuth can't start over a running
		// one; otherwise isQQBinded picks bind or unbind.
		if (!isBinding) {
			if (!isQQBinded) {
				bindQQ();
			} else {
				unBind("qq");
			}
		}
	}

	private void bindQQ() {
		mController.doOauthVerify(this, SHARE_MEDIA.QQ, mQQAuthListener);
	}

	SocializeListeners.UMAuthListener mQQAuthListener = new SocializeListeners.UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) {
			// The mask's touch listener returns true to swallow every touch, blocking the page
			// until a callback hides the mask.
			isBinding = true;
			bind_mask.setVisibility(View.VISIBLE);
			bind_mask.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
		}

		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) {
			isBinding = false;
			bind_mask.setVisibility(View.GONE);
		}

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA platform) {

			// A fresh QQSSOInfo is made per authorization; the profile callback and the three
			// setters at the end of this method fill the same object.
			qqSsoInfo = new QQSSOInfo();
			mController.getPlatformInfo(BindSocialActivity.this, SHARE_MEDIA.QQ,
					new SocializeListeners.UMDataListener() {

						@Override
						public void onStart() {

						}

						@Override
						public void onComplete(int status,
								Map<String, Object> info) {
							// Only status 200 with a non-null map goes on to bind; avatar and
							// nickname are read from the profile_image_url and screen_name keys.
							if (status == 200 && info != null) {
								qqSsoInfo.setAvatar(info.get("profile_image_url").toString());
								qqSsoInfo.setNick(info.get("screen_name").toString());

								UserInterfaces userInterface = new UserInterfaces(
										BindSocialActivity.this);
								userInterface.setOnRequestFinishedListener(new IServerInterfaceCallBack() {

											@Override
											public void onRequestFinished(
													Object obj, String errInfo) {
												if (errInfo == null) {
													RequestStatusCode statusCode = (RequestStatusCode) obj;
													if (statusCode.getStatusCode() == CommonUtil.RESULT_CODE_OK) {
														qq_bind_status
																.setText(R.string.bind_status_text);
														isQQBinded = true;
														Toast.makeText(BindSocialActivity.this, "绑定成功", Toast.LENGTH_SHORT)
																.show();
													}
												}
												// isBinding and the mask are cleared whatever the
												// bind reply is, but the bound flag and label change
												// only on RESULT_CODE_OK.
												isBinding = false;
												bind_mask
														.setVisibility(View.GONE);
											}
										});
								userInterface.bindSSO(qqSsoInfo, "qq");
							} else {
								// A non-200 status or empty profile ends the flow without binding;
								// the status is logged and the page is unblocked.
								Log.d("TestData", "发生错误：" + status);
								isBinding = false;
								bind_mask.setVisibility(View.GONE);
							}
						}
					});
			// Openid, token and expiry are read as strings from the OAuth bundle's openid,
			// access_token and expires_in keys.
			qqSsoInfo.setOpenid(value.get("openid").toString());
			qqSsoInfo.setToken(value.get("access_token").toString());
			qqSsoInfo.setExpire(value.get("expires_in").toString());
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			// Cancelling the authorization unblocks the page and shows a short toast.
			isBinding = false;
			bind_mask.setVisibility(View.GONE);
			Toast.makeText(BindSocialActivity.this, "授权取消", Toast.LENGTH_SHORT)
					.show();
		}
	};

	private void unBind(String ssoType) {
		// Unbinding asks for confirmation first, and the cancel button just closes the dialog.
		SweetAlertDialog confirmDlg = new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE);
		confirmDlg.setTitleText(getResources().getString(R.string.unbind_alert_text));
		confirmDlg.setContentText(getResources().getString(R.string.unbind_alert_caption));
		confirmDlg.setCancelText(getResources().getString(R.string.cancel_unbind));
		confirmDlg.setConfirmText(getResources().getString(R.string.confirm_to_unbind));
		confirmDlg.showCancelButton(true);
		confirmDlg.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.cancel();
			}
		});
		confirmDlg.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				// The dialog closes before the request; isBinding isn't set and no mask is shown
				// while it runs, and only an OK status flips the state and label to unbound.
				sDialog.cancel();
				UserInterfaces userInterfaces = new UserInterfaces(BindSocialActivity.this);
				userInterfaces.setOnRequestFinishedListener(new IServerInterfaceCallBack() {
					@Override
					public void onRequestFinished(Object obj, String errInfo) {
						if (errInfo == null) {
							RequestStatusCode statusCode = (RequestStatusCode) obj;
							if (statusCode.getStatusCode() == CommonUtil.RESULT_CODE_OK) {
								isQQBinded = false;
								qq_bind_status.setText(R.string.unbind_status_text);
							}
						}
					}
				});
				userInterfaces.unBindSSO("qq");
			}
		});
		confirmDlg.show();
	}

}
