/*
 * Drives a login and registration flow: an account login dialog, phone/email and quick account
 * registration dialogs, third-party platform login and JVerification one-key login, with local
 * input checks before each request is sent. Every request posts its outcome to resultHandler,
 * whose message codes send successes to handleAccountLogin or handleLoginResult and failures to
 * toasts, while the available third-party login types arrive separately on verifyHandler. The
 * dialogs are shown through the context's fragment manager after a cast, so the constructor's
 * context has to be an Activity. Shared fields such as dialogShown, codeRequested,
 * pendingTransparentStart and the stored dialog references carry state between the click listeners
 * and the handler callbacks.
 */
package com.weldatra.paysdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import c.d.a.d.a_2;
import c.g.a.c.r;
import c.i.a.a.i_2;
import c.i.a.a.j;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.bytedance.applog.OOOo_2;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.R;
import com.weldatra.paysdk.bean.UserLoginResult;
import com.weldatra.paysdk.callback.ConfirmCallback;
import com.weldatra.paysdk.callback.LoginCallback;
import com.weldatra.paysdk.callback.OneKeyLoginListener;
import com.weldatra.paysdk.callback.RegisterCallback;
import com.weldatra.paysdk.common.Constant;
import com.weldatra.paysdk.config.ConfigManager;
import com.weldatra.paysdk.dialog.PlatformLoginDialog;
import com.weldatra.paysdk.dialog.PlatformQuickRegisterDialog;
import com.weldatra.paysdk.dialog.PlatformRegisterDialog;
import com.weldatra.paysdk.http.RequestCallback;
import com.weldatra.paysdk.http.check.AccountCheckRequest;
import com.weldatra.paysdk.http.request.AccountLoginRequest;
import com.weldatra.paysdk.http.request.EmailCodeRequest;
import com.weldatra.paysdk.http.request.OneKeyLoginRequest;
import com.weldatra.paysdk.http.request.PhoneCodeRequest;
import com.weldatra.paysdk.http.request.RegisterRequest;
import com.weldatra.paysdk.http.request.ThirdLoginTypeRequest;
import com.weldatra.paysdk.model.ChannelModel;
import com.weldatra.paysdk.model.LoginModel;
import com.weldatra.paysdk.model.UserRecord;
import com.weldatra.paysdk.model.VerifyCodeResult;
import com.weldatra.paysdk.utils.LogUtils;
import com.weldatra.paysdk.utils.StringUtils;
import com.weldatra.paysdk.utils.UserListUtils;
import com.weldatra.paysdk.view.util.CodeCountDown;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class LoginController {
	/**
	 * Set only by the Activity overload of openThirdPartyLogin; resultHandler checks it before
	 * clearing pendingTransparentStart on success.
	 */
	private Activity activity;
	private Context context;
	ProgressDialog progressDialog;
	private PlatformLoginDialog loginDialog;
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:// 登录成功
					// Success path: the login is handed to handleAccountLogin first, and only
					// after that are the flag reset and the follow-up calls keyed by the user id
					// made.
					UserLoginResult resultBean = (UserLoginResult) msg.obj;
					handleAccountLogin(resultBean);
					// On success the transparent page is not restarted, so the pending flag is
					// just cleared; case 2 is where it is acted on.
					if (pendingTransparentStart && null != LoginController.this.activity) {
						pendingTransparentStart = false;
					}
					// These calls run only when Constant.GDTSDKINIT is set, and they receive the
					// user id from the result.
					if (Constant.GDTSDKINIT) {
						j.a("PT", true);
						i_2.b(resultBean.getUserId());
					}
					r.a(resultBean.getUserId());
					break;
				case 3:// 注册成功
					UserLoginResult regResultBean = (UserLoginResult) msg.obj;
					// Registration success goes through handleLoginResult, which saves the
					// returned account and password before logging in with them.
					handleLoginResult(regResultBean);
					r.b(regResultBean.getAccount());
					OOOo_2.OOOO("ordinary", true);
					if (Constant.MonitorInit) {
						a_2.d();
					}
					if (Constant.GDTSDKINIT) {
						j.b("PT", true);
					}
					break;
				case 2:// 登录失败
					String error = (String) msg.obj;
					// An empty server message falls back to a generic failure text, so the toast
					// is never blank.
					if (StringUtils.isEmpty(error)) {
						error = "登录失败";
					}
					LoginModel.getInstance().loginFailed();
					ToastUtil.show(LoginController.this.context, error);
					// When the Activity overload of openThirdPartyLogin asked for it, a failed
					// login reopens MCHTransparencyActivity once and clears the flag so a later
					// failure does not reopen it again.
					if (pendingTransparentStart) {
						LoginController.this.pendingTransparentStart = false;
						Intent intent = new Intent(LoginController.this.context, MCHTransparencyActivity.class);
						LoginController.this.context.startActivity(intent);
					}
					break;
				case 50:
					String verifyError = (String) msg.obj;
					ToastUtil.show(LoginController.this.context, verifyError);
					// registerDialog is null until the phone/email register dialog has been
					// opened, so the verify-code reset is skipped before then.
					if (null != LoginController.this.registerDialog) {
						LoginController.this.registerDialog.resetVerifyCode();
					}
					break;
				case 49:// 验证码发送成功
					VerifyCodeResult loginResultBean = (VerifyCodeResult) msg.obj;
					onPhoneCodeSuccess(loginResultBean);
					break;
				case 4:// 注册失败
					String regError = (String) msg.obj;
					if (StringUtils.isEmpty(regError)) {
						regError = "注册失败";
					}
					ToastUtil.show(LoginController.this.context, regError);
					break;
			}
		}

	};

	/**
	 * Forwarded as the second argument of LoginModel.loginSuccess; showLoginDialog and the
	 * third-party and quick-register clicks set it to true, and a login submit sets it to the
	 * remember-password choice.
	 */
	private boolean dialogShown;
	private boolean pendingTransparentStart = false;

	/**
	 * 第三方登录方式请求结果
	 */
	private Handler verifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 86:
					String jvs = (String) msg.obj;
					updateThirdPartyLogins(jvs);
					break;
				case 87:
					LogUtils.w("MCHLoginActivity",msg.obj+"");
					if(null != loginDialog){
						loginDialog.showThirdLoginTypes(false,false,false,false);
					}
					break;
			}
		}
	};


	/**
	 * 注册点击事件
	 */
	private View.OnClickListener registerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println("点击注册按钮");
			registerStarted = true;
			// The dialog is kept in registerDialog so resultHandler's case 50 can reset its
			// verify-code control; its back button returns to the login dialog.
			registerDialog = new PlatformRegisterDialog.Builder().setBackClick(backToLoginListener)//返回登录按钮的监听
					.setKeyListener(keyDismissListener)
					.setRegisterCallback(verifyCodeListener).setQuickRegisterClick(quickRegisterListener).setFocusChangeListener(phoneFocusListener)
					.show(context, ((Activity) context).getFragmentManager());
		}
	};
	/**
	 * 返回登录按钮的监听
	 */
	private View.OnClickListener backToLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showLoginDialog();
		}
	};
	private boolean registerStarted;
	private PlatformRegisterDialog registerDialog;

	/**
	 * Set only after a phone or email passes validation and a code request is sent;
	 * validateRegister refuses to register until it is true, and nothing in this class sets it
	 * back to false.
	 */
	private boolean codeRequested = false;
	private RegisterCallback verifyCodeListener = new RegisterCallback() {
		@Override
		public void onGetVerifyCode(View editText, String registerView, ConfirmCallback confimListener) {

			// If validation fails the get-code control is enabled again so the user can retry;
			// otherwise the reply arrives on resultHandler as case 49 or 50.
			if (validatePhoneOrEmail(registerView)) {
				codeRequested = true;
				if (Constant.REGULAR_MAIL(registerView)) {
					EmailCodeRequest requestVerify = new EmailCodeRequest();
					requestVerify.setEmail(registerView);
					// Email and phone code requests take their type as an int and as a string
					// respectively; both pass 1.
					requestVerify.setType(1);
					requestVerify.post(resultHandler);
				} else {
					PhoneCodeRequest requestVerify = new PhoneCodeRequest();
					requestVerify.setPhone(registerView);
					requestVerify.setType("1");
					requestVerify.post(resultHandler);
				}
			} else {
				editText.setEnabled(true);
			}
		}

		@Override
		public void onRegister(String name, String pwd, String cfm_pwd, String code, String invite) {
			if (validateRegister(name, pwd, code)) {
				// Register type 3 is used for an email address and 2 for a phone number;
				// sendRegisterRequest then attaches the verification code instead of a confirm
				// password.
				if (Constant.REGULAR_MAIL(name))
					sendRegisterRequest(name, pwd, 3, cfm_pwd, code);
				else
					sendRegisterRequest(name, pwd, 2, cfm_pwd, code);
			}
		}
	};
	/**
	 * dialog关闭按钮，关闭窗口
	 */
	private View.OnClickListener closeDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeLoginPage();
		}
	};
	private View.OnClickListener thirdPartyLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			registerStarted = true;
			// Both flags are set before the third-party flow starts, so a later handleAccountLogin
			// passes true as the dialogShown argument.
			dialogShown = true;
			LoginModel.getInstance().startThirdPartyLogin(context);
		}
	};


	private PlatformQuickRegisterDialog quickRegisterDialog;

	/**
	 * 快速注册事件的监听
	 */
	private View.OnClickListener quickRegisterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			registerStarted = true;
			dialogShown = true;
			quickRegisterDialog = new PlatformQuickRegisterDialog.Builder().setBackClick(returnToLoginListener)//返回登录监听
					.setKeyListener(keyDismissListener)
					.setRegisterCallback(accountRegisterListener)
					.setPhoneRegisterClick(registerClickListener)
					.setFocusChangeListener(usernameFocusListener)//失去焦点的监听
					.show(context, ((Activity) context).getFragmentManager());
		}
	};

	/**
	 * 第三方平台登录的监听
	 */
	View.OnClickListener platformLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's tag holds the platform name passed to LoginModel.platformLogin.
			String login_title = (String) v.getTag();
			// The progress dialog is kept in a field so dismissDialogs can close it, and the same
			// instance is handed to the model.
			progressDialog = new ProgressDialog(LoginController.this.context);
			progressDialog.setMessage("正在加载,请稍等");
			progressDialog.show();
			LoginModel.getInstance().platformLogin(login_title, LoginController.this.context, progressDialog);
		}
	};
	View.OnFocusChangeListener phoneFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Checks run only when the field loses focus.
			if (hasFocus) {
				return;
			}
			String phone = ((EditText) view).getText().toString().trim();
			boolean phoneFlag = validatePhoneOrEmail(phone);
			if (StringUtils.isEmpty(phone)) {
				ToastUtil.show(LoginController.this.context, "请输入手机号或邮箱地址");
			} else {
				if (phoneFlag) {
					// A valid phone or email is sent to the account check request with a fresh
					// RequestCallback and this controller's context.
					AccountCheckRequest requestPhone = new AccountCheckRequest();
					requestPhone.callback = new RequestCallback();
					requestPhone.context = LoginController.this.context;

					requestPhone.check(phone);
				} else {
					ToastUtil.show(LoginController.this.context, "请输入正确的手机号码或邮箱");
				}
			}
		}
	};
	View.OnFocusChangeListener usernameFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				return;
			}
			// Despite the variable name this is the account text typed into the quick-register
			// username field.
			String pwd = ((EditText) view).getText().toString().trim();
			// Accepts 6 to 15 letters, digits or underscores: "abc_12" passes, "abc12" is too
			// short and "abc-123" fails on the hyphen.
			String pattern = "^[a-zA-Z0-9_]{6,15}$";
			boolean flag = Pattern.compile(pattern).matcher(pwd).matches();

			if (flag) {
				AccountCheckRequest requestPhone = new AccountCheckRequest();
				requestPhone.callback = new RequestCallback();
				requestPhone.context = LoginController.this.context;
				requestPhone.check(pwd);
			} else {
				ToastUtil.show(LoginController.this.context, "请输入6-15位数字或英文字母");
			}
		}
	};
	/**
	 * 返回登录时的监听
	 */
	View.OnClickListener returnToLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showLoginDialog();
		}
	};
	/**
	 * 账号注册的监听
	 */
	RegisterCallback accountRegisterListener = new RegisterCallback() {
		@Override
		public void onRegister(String name, String pwd, String cfm_pwd, String email, String invite) {
			if (StringUtils.isEmpty(name)) {
				ToastUtil.show(LoginController.this.context, "请输入账号");
				return;
			}
			// The account length is measured after trimming, so "  abc12 " counts as 5 characters
			// and is refused.
			if (name.trim().length() < 6) {
				ToastUtil.show(LoginController.this.context, "账号格式不正确");
				return;
			}
			if (StringUtils.isEmpty(pwd)) {
				ToastUtil.show(LoginController.this.context, "请输入密码");
				return;
			}
			// The password must match the same 6-15 word-character pattern that isValidUsername
			// applies.
			boolean validPwd = isValidUsername(pwd);
			if (!validPwd) {
				ToastUtil.show(LoginController.this.context, "密码格式不正确");
				return;
			}
			if (StringUtils.isEmpty(cfm_pwd)) {
				ToastUtil.show(LoginController.this.context, "请再次输入密码");
				return;
			}
			if (!cfm_pwd.equals(pwd)) {
				ToastUtil.show(LoginController.this.context, "两次输入密码不一致");
				return;
			}
			// Quick registration uses type 1, which sends the confirm password and no verification
			// code.
			sendRegisterRequest(name, pwd, 1, cfm_pwd, "");
		}

		@Override
		public void onGetVerifyCode(View editText, String registerView, ConfirmCallback confimListener) {

		}
	};
	View.OnClickListener forgetPasswordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(LoginController.this.context, MCHForgetPasswordActivity.class);
			LoginController.this.context.startActivity(intent);
		}
	};
	/**
	 * 登录点击事件的监听
	 */
	LoginCallback loginSubmitListener = new LoginCallback() {

		@Override
		public void onLogin(String name, String pwd, boolean ifRemberPwd) {
			// validateAccount shows its own toast on failure, so nothing is sent and no flag
			// changes in that case.
			if (validateAccount(name, pwd)) {
				// The remember-password choice is stored in dialogShown and reaches
				// LoginModel.loginSuccess when the reply arrives.
				dialogShown = ifRemberPwd;
				openThirdPartyLogin(name, pwd, LoginController.this.context);
			}
		}
	};

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: presence, phone or
	 * email format, code requested, code present, password present, password format.
	 */
	public Boolean validateRegister(String name, String pwd, String code) {
		if (StringUtils.isEmpty(name)) {
			ToastUtil.show(context, "请输入手机号或邮箱");
			return false;
		} else if (!Pattern.compile("^1[0-9]{10}$").matcher(name).matches() && !Constant.REGULAR_MAIL(name)) {
			ToastUtil.show(context, "请输入正确的手机号/邮箱");
			return false;
		} else if (!codeRequested) {
			ToastUtil.show(context, "请先获取验证码");
			return false;
		} else if (StringUtils.isEmpty(code)) {
			ToastUtil.show(context, "请输入验证码");
			return false;
		} else if (StringUtils.isEmpty(pwd)) {
			ToastUtil.show(context, "请输入密码");
			return false;
		} else if (!Pattern.compile("^[a-zA-Z0-9_]{6,15}$").matcher(pwd).matches()) {
			ToastUtil.show(context, "密码格式不正确");
			return false;
		}
		return true;
	}

	private void onPhoneCodeSuccess(VerifyCodeResult result) {
		LogUtils.e("MCHLoginActivity", "#getPhoneCodeSuccess  verifyCode= " + result.toString());
		ToastUtil.show(LoginController.this.context, "验证码发送成功　请注意查收");
		// Starts the countdown instance that CodeCountDown.getInstance(1) returns, which paces the
		// resend of a code.
		CodeCountDown.getInstance(1).start();
	}

	/**
	 * Builds the custom one-key authorization page: a centered loading image with its animation,
	 * the agreement entry from ConfigManager, colors in ARGB form and vertical offsets for the
	 * logo, number, slogan and button.
	 */
	private JVerifyUIConfig buildVerifyUiConfig() {
		JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();
		ImageView loadingImg = new ImageView(context);
		loadingImg.setImageResource(R.drawable.umcsdk_load_dot_white);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingImg.setLayoutParams(params);
		builder.setLoadingView(loadingImg, AnimationUtils.loadAnimation(context, R.anim.umcsdk_anim_loading));
		List<PrivacyBean> privacyBeans = new ArrayList<>();
		privacyBeans.add(new PrivacyBean(Constant.AGREEMENT_NAME, ConfigManager.getInstance().getAgreementUrl(), ""));
		builder.setAuthBGImgPath("main_bg") //背景图
				.setNavColor(0xff0086d0)
				.setNavText("登录")
				.setNavTextColor(0xffffffff)
				.setNavReturnImgPath("umcsdk_return_bg")
				.setLogoWidth(70)
				.setLogoHeight(70)
				.setLogoHidden(false)
				.setNumberColor(0xff333333)
				.setLogBtnText("本机号码一键登录")
				.setLogBtnTextColor(0xffFFFFFF)
				.setLogBtnImgPath("umcsdk_login_btn_bg")
				.setPrivacyNameAndUrlBeanList(privacyBeans)
				.setUncheckedImgPath("umcsdk_uncheck_image")
				.setCheckedImgPath("umcsdk_check_image")
				.setSloganTextColor(0xff999999);
		builder.setLogoOffsetY(50);
		builder.setLogoImgPath("icon_33uc");
		builder.setNumFieldOffsetY(170);
		builder.setSloganOffsetY(220);
		builder.setLogBtnOffsetY(254);
		builder.setNumberSize(20);
		// The privacy box starts unchecked.
		builder.setPrivacyState(false);
		builder.setNavTransparent(false).build();
		// The config returned is the one from this final build call.
		return builder.build();
	}

	/**
	 * Each flag is a plain substring test, so "qq,wx" enables QQ and WeChat buttons only; the
	 * dialog may be null if it has not been shown yet.
	 */
	private void updateThirdPartyLogins(String jvs) {
		boolean wb = jvs.contains("wb");
		boolean qq = jvs.contains("qq");
		boolean wx = jvs.contains("wx");
		boolean bd = jvs.contains("bd");

		if (null != loginDialog) {
			loginDialog.showThirdLoginTypes(wb, qq, wx, bd);
		}
	}

	/**
	 * psd is the password and pwd the confirm password; type 1 sends the confirm password, while
	 * types 2 and 3 send phoneCode instead, for example type 3 gives type "3" plus the email code.
	 */
	private void sendRegisterRequest(String account, String psd, int type, String pwd, String phoneCode) {
		RegisterRequest request = new RegisterRequest();
		request.setAccount(account);
		request.setPassword(psd);
		request.setType("" + type);
		if(type==1){
			request.setConfirmPassword(pwd);
		}else {
			request.setCode(phoneCode);
		}

		request.post(resultHandler,context);
	}

	private void handleLoginResult(UserLoginResult result) {
		// Both the account and the password from the server are needed, because they are saved to
		// the local user list before the login is completed.
		if (!StringUtils.isEmpty(result.getAccount()) && !StringUtils.isEmpty(result.getPassword())) {
			LoginModel.getInstance().saveUser(true, result.getAccount(), result.getPassword());
			handleAccountLogin(result);
		} else {
			ToastUtil.show(context, "登录失败");
		}
	}

	/**
	 * Used for passwords as well; it returns true only for 6 to 15 letters, digits or underscores.
	 */
	private boolean isValidUsername(String username) {
		String pattern = "^[a-zA-Z0-9_]{6,15}$";
		boolean flag = Pattern.compile(pattern).matcher(username).matches();
		if (!flag) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 请求可用的第三方登录方式
	 */
	private void requestChannelInfo() {
		ThirdLoginTypeRequest request = new ThirdLoginTypeRequest();
		request.post(verifyHandler);
	}

	/**
	 * Reports a failed login to the model and closes the transparent host page through its static
	 * instance.
	 */
	private void closeLoginPage() {
		LoginModel.getInstance().loginFailed();
		MCHTransparencyActivity.instance.finishPage();
	}

	/**
	 * Has to run before JVerificationInterface.loginAuth so the authorization page uses this
	 * layout.
	 */
	private void applyVerifyUi() {
		JVerificationInterface.setCustomUIWithConfig(buildVerifyUiConfig());
	}


	public LoginController(Context context) {
		this.context = context;
	}

	public void showLoginDialog() {
		// Without channel info no dialog is shown, only a toast.
		if (ChannelModel.getInstance().hasChannelInfo()) {
			LinkedList<UserRecord> listInfo = UserListUtils.getUserList(context);
			String last_uname = "";
			String last_psd = "";
			// The first record of the saved user list pre-fills the account and password; with no
			// records both stay empty.
			if (listInfo != null && listInfo.size() != 0) {
				UserRecord loginBean = listInfo.getFirst();
				last_uname = loginBean.getAccount();
				last_psd = loginBean.getPassword();

			}
			dialogShown = true;
			loginDialog = new PlatformLoginDialog.Builder().setAccount(last_uname)
					.setPassword(last_psd)
					.setLoginCallback(loginSubmitListener).setForgetPasswordClick(forgetPasswordListener)
					.setRegisterClick(registerClickListener).setPlatformLoginClick(platformLoginListener)
					.setThirdPartyLoginClick(thirdPartyLoginListener).setKeyListener(keyDismissListener).setCloseClick(closeDialogListener)
					.setOneKeyLoginListener(oneKeyLoginListener)
					.show(context, ((Activity) context).getFragmentManager());
			// Channel info is requested after the dialog exists so verifyHandler finds loginDialog
			// non-null when the reply arrives.
			requestChannelInfo();
		} else {
			ToastUtil.show(context, "获取渠道信息异常");
		}
	}

	/**
	 * Same rules as quick registration: account of at least 6 characters after trimming and a
	 * password of 6-15 word characters.
	 */
	public Boolean validateAccount(String name, String pwd) {
		if (StringUtils.isEmpty(name)) {
			ToastUtil.show(context, "请输入账号");
			return false;
		}
		if (name.trim().length() < 6) {
			ToastUtil.show(context, "账号格式不正确");
			return false;
		}

		if (StringUtils.isEmpty(pwd)) {
			ToastUtil.show(context, "请输入密码");
			return false;
		}
		if (!isValidUsername(pwd)) {
			ToastUtil.show(context, "密码格式不正确");
			return false;
		}
		return true;
	}

	DialogInterface.OnKeyListener keyDismissListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Back closes the whole login page on key release only, so the key-down half does not
			// trigger it twice; returning false leaves the event unconsumed.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				closeLoginPage();
			}
			return false;
		}
	};
	OneKeyLoginListener oneKeyLoginListener = new OneKeyLoginListener() {
		@Override
		public void onOneKeyLogin() {
			startOneKeyLogin();
		}
	};

	public void startOneKeyLogin() {
		// Returns before touching JVerification when the API reports verification as unavailable.
		if (!MCApiFactory.getMCApi().getVerifyEnable()) {
			ToastUtil.show(context, "当前网络环境不支持认证");
			return;
		}

		LoginSettings settings = new LoginSettings();
		settings.setAutoFinish(true);
		// A timeout of 15 * 1000 = 15000 milliseconds.
		settings.setTimeout(15 * 1000);
		settings.setAuthPageEventListener(new AuthPageEventListener() {
			@Override
			public void onEvent(int cmd, String msg) {
			}
		});

		//自定义授权页面样式
		applyVerifyUi();
		JVerificationInterface.loginAuth(context, settings, new VerifyListener() {
			@Override
			public void onResult(final int code, final String content, final String operator) {
				// 6000 is the success code handled here; content then holds the token sent to the
				// server, and the reply reaches resultHandler like an account login. Other codes
				// are only logged.
				if (code == 6000) {
					LogUtils.d("MCHLoginActivity", "code=" + code + ", token=" + content + " ,operator=" + operator);
					OneKeyLoginRequest oneKeyLogin = new OneKeyLoginRequest(LoginController.this.context);
					oneKeyLogin.setToken(content);
					oneKeyLogin.post(resultHandler);
				} else {
					LogUtils.d("MCHLoginActivity", "code=" + code + ", message=" + content);
				}


			}
		});


	}

	/**
	 * Status "1" counts as success; any other status, including null, is reported to the model as
	 * a failed login.
	 */
	protected void handleAccountLogin(UserLoginResult result) {
		LogUtils.w("MCHLoginActivity", "Account = " + result.getAccount());
		if ("1".equals(result.getStatus())) {
			LoginModel.getInstance().loginSuccess(true, dialogShown, result);
		} else {
			LoginModel.getInstance().loginFailed();
		}
	}

	/**
	 * Sends an account and password login; showAfterOpen sets pendingTransparentStart, which makes
	 * a failed reply reopen MCHTransparencyActivity.
	 */
	public void openThirdPartyLogin(String name, String psd, Activity activity, boolean showAfterOpen) {
		LogUtils.w("MCHLoginActivity", "string_name = " + name);
		pendingTransparentStart = showAfterOpen;
		this.activity = activity;
		AccountLoginRequest request = new AccountLoginRequest(activity);
		request.setAccount(name);

		request.setPassword(psd);

		request.post(resultHandler);
	}

	/**
	 * Same request as the Activity overload but leaves pendingTransparentStart and activity
	 * unchanged, so a failure only shows a toast.
	 */
	public void openThirdPartyLogin(String name, String psd, Context context) {
		LogUtils.w("MCHLoginActivity", "string_name = " + name);
		AccountLoginRequest request = new AccountLoginRequest(context);
		request.setAccount(name);

		request.setPassword(psd);

		request.post(resultHandler);

	}

	/**
	 * Empty input and bad formats each show their own toast; the phone pattern is the same
	 * 11-digit rule used by validateRegister.
	 */
	protected boolean validatePhoneOrEmail(String phoneOrEmail) {
		if (StringUtils.isEmpty(phoneOrEmail)) {
			ToastUtil.show(context, "手机号或邮箱不能为空");
			return false;
		} else if (phoneOrEmail.matches("^1[0-9]{10}$") || Constant.REGULAR_MAIL(phoneOrEmail)) {
			return true;
		} else {
			ToastUtil.show(context, "请输入正确的手机号码或邮箱地址");
			return false;
		}
	}

	/**
	 * dismissAllowingStateLoss lets the dialogs close even after the host activity has saved its
	 * state; any exception is caught and logged so one failure does not break the caller.
	 */
	public void dismissDialogs() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (loginDialog != null) {
				loginDialog.dismissAllowingStateLoss();
			}
			if (quickRegisterDialog != null) {
				quickRegisterDialog.dismissAllowingStateLoss();
			}
			if (registerDialog != null) {
				registerDialog.dismissAllowingStateLoss();
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("MCHLoginActivity", "dismisDialog error:" + e.toString());
		}
	}

}
