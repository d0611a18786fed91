package de.meldalio.as.uistyle;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Static builders that all go through createCustomDialog, so every dialog gets the themed custom
 * title bar.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public final class DialogFactory {

	/**
	 * The mode only picks the pre-HONEYCOMB icon in getIcon; any value other than
	 * DIALOG_MODE_ERROR gets the info icon.
	 */
	private static final int DIALOG_MODE_INFO = 0;
	private static final int DIALOG_MODE_ERROR = 1;

	// Private constructor to make sure this class is not instantiated:
	private DialogFactory() {}

	/**
	 * Only the positive button finishes the activity; other buttons are ignored. The dialog needs
	 * an owner activity, or getOwnerActivity() returns null and finish() throws.
	 */
	public static final DialogInterface.OnClickListener ACTIVITY_FINISHER = new DialogInterface.OnClickListener() {
		@Override public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				((Dialog) dialog).getOwnerActivity().finish();
			}
		}
	};

	/**
	 * Info dialogs can be dismissed with Back. The listener may be null, in which case the button
	 * only dismisses the dialog.
	 */
	public static AlertDialog createInfoDialog(final Context context, final int titleTextId, final int messageTextId, final int buttonTextId, final DialogInterface.OnClickListener onClickListener) {
		final DialogSpec spec = getBaseSpec(context, titleTextId, messageTextId, DIALOG_MODE_INFO);
		spec.positiveButtonLabel = context.getText(buttonTextId);
		spec.positiveClickListener = onClickListener;
		
		final AlertDialog dialog = createCustomDialog(context, spec);
		// This is set after createCustomDialog has applied spec.isCancelable (default true), so
		// this value is the one that counts.
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Error dialogs are not cancelable, so the user has to press the button.
	 */
	public static AlertDialog createErrorDialog(final Context context, final int titleTextId, final int messageTextId, final int buttonTextId, final DialogInterface.OnClickListener onClickListener) {
		final DialogSpec spec = getBaseSpec(context, titleTextId, messageTextId, DIALOG_MODE_ERROR);
		spec.positiveButtonLabel = context.getText(buttonTextId);
		spec.positiveClickListener = onClickListener;
		
		final AlertDialog dialog = createCustomDialog(context, spec);
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * Overwrites spec.icon on the caller's own spec object. On HONEYCOMB and later it becomes
	 * null. All other fields are used as given.
	 */
	public static AlertDialog createErrorDialog(final Context context, final DialogSpec spec) {
		spec.icon = getIcon(context, DIALOG_MODE_ERROR);
		
		return createCustomDialog(context, spec);
	}

	public static AlertDialog createProgressDialog(final Context context, final int messageTextId) {
		return createProgressDialog(context, messageTextId, null);
	}

	/**
	 * The dialog is cancelable only when a cancel listener is passed; with null it can only be
	 * dismissed in code. It has no title and no buttons.
	 */
	public static AlertDialog createProgressDialog(final Context context, final int messageTextId, final DialogInterface.OnCancelListener cancelListener) {
		final View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
		final TextView messageTextView = (TextView) view.findViewById(R.id.message);
		messageTextView.setText(messageTextId);
		
		final DialogSpec spec = new DialogSpec();
		spec.view = view;
		spec.isCancelable = (cancelListener != null);
		spec.cancelListener = cancelListener;
		
		return createCustomDialog(context, spec);
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument. The dialog is
	 * not cancelable, so a button must be pressed.
	 */
	public static Dialog createConfirmationDialog(final Context context, final int titleTextId, final int messageTextId, final int posButtonTextId, final int negButtonTextId, final DialogInterface.OnClickListener commonOnClickListener) {
		final DialogSpec spec = new DialogSpec();
		spec.title = context.getText(titleTextId);
		spec.message = context.getText(messageTextId);
		spec.positiveButtonLabel = context.getText(posButtonTextId);
		spec.positiveClickListener = commonOnClickListener;
		spec.negativeButtonLabel = context.getText(negButtonTextId);
		spec.negativeClickListener = commonOnClickListener;
		spec.isCancelable = false;
		
		return createCustomDialog(context, spec);
	}

	/**
	 * 
	 * @param context The Context this dialog is to be associated with; use Activity context to make sure it toggles with Activity lifecycle.
	 * @param spec    The DialogSpec to use for content, buttons, etc.
	 * @return The new dialog.
	 */
	public static AlertDialog createCustomDialog(final Context context, final DialogSpec spec) {
		// ThemedAlertDialog routes setTitle into its custom title bar; a null title removes the
		// bar entirely.
		final AlertDialog result = new ThemedAlertDialog(context);
		result.setTitle(spec.title);
		result.setIcon(spec.icon);
		result.setMessage(spec.message);
		result.setCancelable(spec.isCancelable);
		// The cancel listener is only registered for cancelable dialogs.
		if (spec.isCancelable) {
			result.setOnCancelListener(spec.cancelListener);
		}
		if (spec.view != null) {
			result.setView(spec.view);
		}
		// A button is added only when its label is non-null; a null listener still dismisses on
		// click.
		if (spec.positiveButtonLabel != null) {
			result.setButton(DialogInterface.BUTTON_POSITIVE, spec.positiveButtonLabel, spec.positiveClickListener);
		}
		if (spec.negativeButtonLabel != null) {
			result.setButton(DialogInterface.BUTTON_NEGATIVE, spec.negativeButtonLabel, spec.negativeClickListener);
		}
		if (spec.neutralButtonLabel != null) {
			result.setButton(DialogInterface.BUTTON_NEUTRAL, spec.neutralButtonLabel, spec.neutralClickListener);
		}
		return result;
	}

	/**
	 * The application context is wrapped in the dialog theme, so inflated views get the dialog
	 * style whatever the caller's activity theme is.
	 */
	public static LayoutInflater getAlertDialogLayoutInflater(final Context context) {
		return LayoutInflater.from(new ContextThemeWrapper(context.getApplicationContext(), R.style.TelekomTheme_Dialog_Alert));
	}

	private static DialogSpec getBaseSpec(final Context context,
	                                      final int titleTextId,
	                                      final int messageTextId,
	                                      final int dialogMode) {
		return getBaseSpec(context, context.getText(titleTextId), context.getText(messageTextId), dialogMode);
	}

	private static DialogSpec getBaseSpec(final Context context,
	                                      final CharSequence title,
	                                      final CharSequence message,
	                                      final int dialogMode) {
		final DialogSpec spec = new DialogSpec();
		spec.title = title;
		spec.message = message;
		spec.icon = getIcon(context, dialogMode);
		
		return spec;
	}

	/**
	 * Returns no icon on HONEYCOMB and later. Earlier versions get the platform alert icon for
	 * errors and the info icon otherwise.
	 */
	private static Drawable getIcon(final Context context, final int dialogMode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return null;
		} else {
			int iconResourceId;
			switch (dialogMode) {
				case DIALOG_MODE_ERROR:
					iconResourceId = android.R.drawable.ic_dialog_alert;
					break;
				default:
					iconResourceId = android.R.drawable.ic_dialog_info;
			}
			return context.getResources().getDrawable(iconResourceId);
		}
	}

	//---- Inner Classes ----
	
	private static final class ThemedAlertDialog extends AlertDialog {

		private TextView mTitleView;

		private ImageView mIconView;

		private View mTitleBar;

		/**
		 * The title bar is inflated and installed here, because setTitle and setIcon rely on
		 * mTitleBar, mTitleView and mIconView being set.
		 */
		protected ThemedAlertDialog(final Context context) {
			super(context, R.style.TelekomTheme_Dialog_Alert);

			final View titleBar = getAlertDialogLayoutInflater(context).inflate(R.layout.title_bar_dialog, null);
			setCustomTitle(titleBar);
			
			mTitleBar = titleBar;
			mIconView = (ImageView) mTitleBar.findViewById(R.id.icon);
			mTitleView = (TextView) mTitleBar.findViewById(R.id.title);
		}

		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// This runs after super.onCreate because the views looked up by id only exist once the
			// dialog content is built.
			if ("samsung".equalsIgnoreCase(Build.BRAND)) {
				applySamsungWorkarounds();
			}
		}
		
		/**
		 * A null icon hides the icon view (GONE), and a non-null icon shows it.
		 */
		@Override
		public void setIcon(final Drawable icon) {
			// The icon is shown in the custom title bar, so the superclass gets none:
			super.setIcon(null);
			
			if (icon == null) {
				mIconView.setVisibility(View.GONE);
			} else {
				mIconView.setVisibility(View.VISIBLE);
			}
			mIconView.setImageDrawable(icon);
		}

		/**
		 * A null title removes the whole custom title bar, and a non-null title puts it back. The
		 * text is set in both cases.
		 */
		@Override
		public void setTitle(final CharSequence title) {
			// The title is shown in the custom title bar, so the superclass gets none:
			super.setTitle(null);
			
			if (title == null) {
				mTitleView.setVisibility(View.GONE);
				setCustomTitle(null);
			} else {
				mTitleView.setVisibility(View.VISIBLE);
				setCustomTitle(mTitleBar);
			}
			mTitleView.setText(title);
		}

		/**
		 * Either lookup may find nothing; the instanceof checks skip views that are missing or of
		 * another type.
		 */
		private void applySamsungWorkarounds() {
			final View contentView = findViewById(android.R.id.message);
			if (contentView instanceof TextView) {
				((TextView) contentView).setTextAppearance(getContext(), R.style.TextAppearance_Medium);
			}
			
			// Internal framework id of the dialog's divider view
			final View divider = findViewById(16908671);
			if (divider instanceof ImageView) {
				divider.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Mutable holder read once by createCustomDialog. A null button label means that button is
	 * left out. isCancelable defaults to true.
	 */
	public static final class DialogSpec {

		public CharSequence title;

		public CharSequence message;

		public Drawable icon;

		public View view;

		public boolean isCancelable = true;

		public DialogInterface.OnCancelListener cancelListener;

		public CharSequence positiveButtonLabel;

		public DialogInterface.OnClickListener positiveClickListener;

		public CharSequence neutralButtonLabel;

		public DialogInterface.OnClickListener neutralClickListener;

		public CharSequence negativeButtonLabel;

		public DialogInterface.OnClickListener negativeClickListener;

		public DialogSpec() {
			super();
		}
	}
}
