package com.gardano.yzw.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.gardano.app.YZApplication;
import com.gardano.yzw.listener.DialogClickListener;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;
import com.gardano.yzw.ui.activity.usercenter.StudentAddEditActivity;
import com.telratix.lib.widget.AttentionDialog;
import com.telratix.lib.widget.core.materialdialogs.DialogAction;
import com.telratix.lib.widget.core.materialdialogs.MaterialDialog;

/**
 * The app's dialogs. The one shown last is kept so that a screen can close it when it goes.
 */
public class DialogUtils {

	private static Dialog shownDialog;

	private static void show(Dialog dialog) {
		dismissMaterialDialog();
		shownDialog = dialog;
		dialog.show();
	}

	public static void dismissMaterialDialog() {
		if (shownDialog != null && shownDialog.isShowing()) {
			shownDialog.dismiss();
		}
		shownDialog = null;
	}

	/**
	 * The account is no longer valid (code 115): the user is logged out.
	 */
	public static void showForceLogoutDialog(final Context context) {
		YZApplication.getInstance().clearUserData();
		show(new AlertDialog.Builder(context)
				.setMessage("账号已失效，请重新登录")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						IntentUtils.startActivitySlideRight(context, LoginActivity.class);
					}
				})
				.create());
	}

	/**
	 * The login has expired (code 120).
	 */
	public static void showLoginInvalidPrompt(final Context context) {
		show(new AlertDialog.Builder(context)
				.setMessage("登录已过期，请重新登录")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						IntentUtils.startActivitySlideRight(context, LoginActivity.class);
					}
				})
				.create());
	}

	/**
	 * Told which button was pressed; the dialog stays open until the callback dismisses it.
	 */
	public interface ConfirmCallback {
		void onConfirm(DialogInterface dialog, int which);
	}

	/**
	 * Told which button was pressed; the dialog stays open until the listener dismisses it.
	 */
	public interface DialogBaseListener {
		void onPositiveClick(DialogInterface dialog, int which);
	}

	public interface MaterialCallback {
		void onAction(MaterialDialog dialog, DialogAction which);
	}

	private static final String LOGIN_SCREEN = LoginActivity.class.getName();
	private static final String HOME_SCREEN = MainActivity.class.getName();
	private static final String STUDENT_ADD_SCREEN = StudentAddEditActivity.class.getName();

	private static void startScreen(Context context, String className, int flags) {
		Intent intent = new Intent().setClassName(context, className).addFlags(flags);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * positive calls back with its button and leaves the dialog open for the callback to dismiss.
	 * negative (null: no such button) just closes the dialog, or calls back like positive when
	 * negativeCallsBack.
	 */
	private static void showButtons(Context context, String title, String message, String positive,
			String negative, final ConfirmCallback callback) {
		showButtons(context, title, message, positive, negative, false, callback);
	}

	private static void showButtons(Context context, String title, String message, String positive,
			String negative, boolean negativeCallsBack, final ConfirmCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, null);
		if (negative != null) {
			builder.setNegativeButton(negative, null);
		}
		final AlertDialog dialog = builder.create();
		show(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onConfirm(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		if (negative != null && negativeCallsBack) {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onConfirm(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
		}
	}

	private static ConfirmCallback confirmCallback(final DialogBaseListener listener) {
		return new ConfirmCallback() {
			@Override
			public void onConfirm(DialogInterface dialog, int which) {
				listener.onPositiveClick(dialog, which);
			}
		};
	}

	private static String orDefault(String text, String fallback) {
		return TextUtils.isEmpty(text) ? fallback : text;
	}

	/**
	 * A plain message closed by its one button; finish also closes the screen.
	 */
	private static void showNotice(final Activity activity, String title, CharSequence message,
			final boolean finish) {
		show(new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finish) {
							activity.finish();
						}
					}
				})
				.create());
	}

	/**
	 * A protocol the user must agree to (its "\n" come as backslash-n); agreeing closes the
	 * dialog and tells the listener.
	 */
	private static void showProtocol(Context context, int titleRes, String protocol,
			final DialogClickListener listener) {
		AttentionDialog.Builder builder = new AttentionDialog.Builder(context);
		if (titleRes != 0) {
			builder.setTitle(titleRes);
		}
		builder.setScrollable(true);
		builder.setMessage(protocol == null ? "" : protocol.replace("\\n", "\n"));
		builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.onDialogClick(dialog, which);
			}
		});
		builder.setNeutralButton("close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AttentionDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		show(dialog);
	}

	/**
	 * Not logged in: offers the login screen.
	 */
	public static void showLoginRequiredDialog(final Context context) {
		showLoginDialogNew(context, "您还没有登录，请先登录");
	}

	public static void showLoginDialogNew(final Context context, String message) {
		show(new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startScreen(context, LOGIN_SCREEN, 0);
					}
				})
				.setNegativeButton("取消", null)
				.create());
	}

	/**
	 * Not logged in: log in or go back to the home screen; cancelable says whether back may just
	 * close the dialog.
	 */
	public static void showLoginRequiredDialogWithHome(final Activity activity, boolean cancelable) {
		show(new AlertDialog.Builder(activity)
				.setMessage("您还没有登录，请先登录")
				.setCancelable(cancelable)
				.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startScreen(activity, LOGIN_SCREEN, 0);
					}
				})
				.setNegativeButton("返回首页", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startScreen(activity, HOME_SCREEN, Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				})
				.create());
	}

	/**
	 * The token is no longer valid (code 115).
	 */
	public static void showTokenInvalidDialog(Activity activity) {
		showForceLogoutDialog(activity);
	}

	/**
	 * "Delete?" with confirm and cancel.
	 */
	public static void showConfirmDialog(Activity activity, ConfirmCallback callback) {
		showButtons(activity, null, "确定要删除吗？", "确定", "取消", callback);
	}

	public static void showDeleteConfirmDialog(Activity activity, ConfirmCallback callback) {
		showConfirmDialog(activity, callback);
	}

	public static void showConfirmDialog(Activity activity, final MaterialCallback callback) {
		dismissMaterialDialog();
		shownDialog = new MaterialDialog.Builder(activity)
				.content("确定要删除吗？")
				.positiveText("确定")
				.negativeText("取消")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						callback.onAction(dialog, which);
					}
				})
				.show();
	}

	public static void showConfirmDialog(Activity activity, String message, ConfirmCallback callback) {
		showButtons(activity, null, message, "确定", "取消", callback);
	}

	/**
	 * One button (positive, "确定" when empty).
	 */
	public static void showConfirmDialog(Context context, String message, String positive,
			ConfirmCallback callback) {
		showButtons(context, null, message, orDefault(positive, "确定"), null, callback);
	}

	public static void showConfirmDialog(Activity activity, String message, String positive,
			String negative, ConfirmCallback callback) {
		showButtons(activity, null, message, positive, negative, callback);
	}

	/**
	 * Both buttons call back with their button; empty texts read "确定" and "取消".
	 */
	public static void showConfirmDialogWithButtons(Context context, String message, String positive,
			String negative, ConfirmCallback callback) {
		showButtons(context, null, message, orDefault(positive, "确定"), orDefault(negative, "取消"),
				true, callback);
	}

	public static void showAskDialog(Activity activity, String message, ConfirmCallback callback) {
		showButtons(activity, null, message, "确定", "取消", callback);
	}

	public static void showButtonDialog(Activity activity, String message, String button,
			ConfirmCallback callback) {
		showButtons(activity, null, message, button, null, callback);
	}

	public static void showHintDialog(Activity activity, String message, ConfirmCallback callback) {
		showButtons(activity, null, message, "确定", null, callback);
	}

	public static void showMessage(Context context, String message) {
		show(new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.create());
	}

	public static void showMessageDialog(Activity activity, int messageRes, boolean finish) {
		showNotice(activity, null, activity.getText(messageRes), finish);
	}

	public static void showTuiKuanDialog(Activity activity, int messageRes, boolean finish) {
		showMessageDialog(activity, messageRes, finish);
	}

	public static void showRefundFailureDialog(Activity activity, String reason) {
		showNotice(activity, "未通过退款审核", reason, false);
	}

	/**
	 * A notice with one button that calls the listener.
	 */
	public static void showAttentionDialog(Activity activity, String message, String button,
			DialogBaseListener listener) {
		showButtons(activity, null, message, button, null, confirmCallback(listener));
	}

	/**
	 * Both buttons call the listener with their button.
	 */
	public static void showChangeDialog(Activity activity, String message, String positive,
			String negative, DialogBaseListener listener) {
		showButtons(activity, null, message, positive, negative, true, confirmCallback(listener));
	}

	/**
	 * Asks whether to cancel a request: confirm calls the listener, cancel closes.
	 */
	public static void showCancleDialog(Activity activity, String message, DialogBaseListener listener) {
		showButtons(activity, null, message, "确定", "取消", confirmCallback(listener));
	}

	public static void showSelfOneDialog(Activity activity, String message, String positive,
			DialogBaseListener listener) {
		showButtons(activity, null, message, positive, null, confirmCallback(listener));
	}

	/**
	 * The notice on adding a student (protocol text); agreeing opens the add-student screen.
	 */
	public static void showAttentionDialog(final Context context, String protocol) {
		showProtocol(context, 0, protocol, new DialogClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int position) {
				startScreen(context, STUDENT_ADD_SCREEN, 0);
			}
		});
	}

	public static void showBabyAttentionDialog(Activity activity) {
		showAttentionDialog(activity, YZApplication.getInstance().getProtocolVersionConfig().tjxy_protocol);
	}

	public static void showBuyCardDialog(Activity activity, String protocol, DialogClickListener listener) {
		showProtocol(activity, 0, protocol, listener);
	}

	public static void showBuyCourseDialog(Context context, String protocol, DialogClickListener listener) {
		showProtocol(context, 0, protocol, listener);
	}

	public static void showBuyCourseVipDialog(Activity activity, String protocol, DialogClickListener listener) {
		showProtocol(activity, 0, protocol, listener);
	}

	/**
	 * type names the protocol for the caller; every protocol shows the same way.
	 */
	public static void showDialog(int type, Context context, int titleRes, String protocol,
			DialogClickListener listener) {
		showProtocol(context, titleRes, protocol, listener);
	}

	/**
	 * A newer version exists: update opens its download address.
	 */
	public static void showUpdateDialog(final Activity activity, final String url) {
		show(new AlertDialog.Builder(activity)
				.setMessage("发现新版本，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", null)
				.create());
	}

	/**
	 * This version may no longer be used: the only way on is the download.
	 */
	public static void showForceUpdateDialog(final Activity activity, final String url) {
		show(new AlertDialog.Builder(activity)
				.setMessage("当前版本已停止使用，请更新到新版本")
				.setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.create());
	}
}
