package org.renvonor.app;

import android.app.Activity;
import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.renvonor.app.common.UIHelper;

/**
 * A failed fetch or parse, by kind, with the message to show for it. Also the app's handler of
 * uncaught exceptions, which hands the crash to the crash report dialog.
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

	public static final byte TYPE_NETWORK = 0x01;
	public static final byte TYPE_HTTP_CODE = 0x02;
	public static final byte TYPE_IO = 0x03;
	public static final byte TYPE_JSON = 0x04;

	private byte type;
	private int code;
	private transient Thread.UncaughtExceptionHandler defaultHandler;

	private AppException() {
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, 0, e);
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	/**
	 * Shows this kind's message. A network failure without a cause means there is no network.
	 */
	public void makeToast(Context ctx) {
		switch (type) {
		case TYPE_HTTP_CODE:
			UIHelper.ToastMessage(ctx, ctx.getString(R.string.http_status_code_error, code));
			break;
		case TYPE_NETWORK:
			UIHelper.ToastMessage(ctx, getCause() == null ? R.string.network_not_connected
					: R.string.http_exception_error);
			break;
		case TYPE_IO:
			UIHelper.ToastMessage(ctx, R.string.io_exception_error);
			break;
		case TYPE_JSON:
			UIHelper.ToastMessage(ctx, R.string.json_parser_failed);
			break;
		}
	}

	public static AppException getAppExceptionHandler() {
		return new AppException();
	}

	/**
	 * The crash, with its stack trace, goes to the crash report dialog on the current screen.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		final Activity activity = AppManager.getAppManager().currentActivity();
		if (activity == null) {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
			return;
		}
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		final String crashReport = trace.toString();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				UIHelper.sendAppCrashReport(activity, crashReport);
			}
		});
	}
}
