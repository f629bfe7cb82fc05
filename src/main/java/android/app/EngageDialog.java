/*
 * Builds an AlertDialog with a coloured header that is inflated from dialog_layout. The Builder
 * records a title, an icon, a header colour, a dialog type, a share listener and an outside-touch
 * flag. create() turns these into a custom title view and then hands off to
 * AlertDialog.Builder.create(). The type fills in a colour and a default icon for success, warning
 * and error dialogs, leaves custom dialogs as the caller set them, and clears the icon otherwise.
 * An on-show listener then looks up the platform's dialog panels by name and restyles the message
 * and buttons, and on KitKat and older it also strips panel padding and backgrounds.
 */
package android.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.util.ColorHelper;
import com.weldaza.fma.util.FMAButtonHelper;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;

public class EngageDialog extends AlertDialog {

	/**
	 * Applies the app dialog theme; the Builder's create() returns a plain AlertDialog, not an
	 * instance of this class.
	 */
	public EngageDialog(Context context) {
		super(context, R.style.FMAAlertDialogTheme);
	}

	/**
	 * Copies the title into its own field, because create() builds the header from this builder's
	 * fields rather than reading them back from the parent builder.
	 */
	public static class Builder extends AlertDialog.Builder {

		/**
		 * Always wrapped with the app dialog style, even when the two-argument constructor passes
		 * another theme to super, so inflation and colour lookups in create() use that style.
		 */
		private Context mContext;
		private CharSequence mTitle;
		private OnShareButtonClickListener shareButtonListener;
		private FontAwesomeIcons titleIcon;
		/**
		 * Stays 0, which is fully transparent in ARGB, unless a setter or one of the preset types
		 * supplies a colour; it feeds both the header gradient and the text colour choice.
		 */
		private int titleBackgroundColor;
		/**
		 * DEFAULT makes create() clear any icon set earlier, which hides the whole icon area.
		 */
		private EngageDialogType type = EngageDialogType.DEFAULT;
		/**
		 * False by default, so a tap outside does not cancel the dialog unless
		 * setCanceledOnTouchOutside(true) is called.
		 */
		private boolean mCanceledOnTouchOutside = false;

		/**
		 * Instantiates a new engage dialog builder with an Engage theme
		 * 
		 * @param context
		 */
		public Builder(Context context) {
			super(new ContextThemeWrapper(context, R.style.FMAAlertDialogTheme));
			init(context);
		}

		public Builder(Context context, int theme) {
			super(context, theme);
			init(context);
		}

		private void init(Context context) {
			mContext = new ContextThemeWrapper(context,
					R.style.FMAAlertDialogTheme);
		}

		@Override
		public Builder setTitle(CharSequence title) {
			super.setTitle(title);
			mTitle = title;
			return this;
		}

		@Override
		public Builder setTitle(int titleId) {
			super.setTitle(titleId);
			// Resolves the string through the themed context now, so create() always sees a
			// CharSequence in mTitle.
			mTitle = mContext.getString(titleId);
			return this;
		}

		@SuppressLint("InflateParams")
		@Override
		public AlertDialog create() {
			
			final Resources res = mContext.getResources();
			
			//Custom Title
			final View customTitleView = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_layout, null, false);
			// The header views all come from the freshly inflated layout, where android.R.id.title
			// is reused as the id of the title text.
			final View iconographyLayout = customTitleView.findViewById(R.id.iconographyLayout);
			final TextView titleView = (TextView) customTitleView.findViewById(android.R.id.title);
			final IconTextView titleIconView = (IconTextView) customTitleView
					.findViewById(R.id.dialog_icon);
			final IconButton shareButton = (IconButton) customTitleView.findViewById(R.id.share_button);

			// Icon
			switch (type) {
			// For the three preset types the colour is always overwritten, so
			// setTitleBackgroundColor has no effect for them, while the icon is only a fallback
			// when none was set.
			case SUCCESS_DIALOG:
				setTitleBackgroundColor(ContextCompat
						.getColor(mContext, R.color.successAction));
				if (titleIcon == null) {
					setTitleIcon(FontAwesomeIcons.fa_check_circle);
				}
				break;
			case WARNING_DIALOG:
				setTitleBackgroundColor(ContextCompat
						.getColor(mContext, R.color.neutralAction));
				if (titleIcon == null) {
					setTitleIcon(FontAwesomeIcons.fa_warning);
				}
				break;
			case ERROR_DIALOG:
				setTitleBackgroundColor(ContextCompat
						.getColor(mContext, R.color.cancelAction));
				if (titleIcon == null) {
					setTitleIcon(FontAwesomeIcons.fa_ban);
				}
				break;
			// CUSTOM keeps both the caller's icon and colour unchanged.
			case CUSTOM_DIALOG:
				break;
			// DEFAULT drops the icon, so the icon layout is hidden below while the colour is kept
			// as set.
			default:
				setTitleIcon(null);
				break;
			}
			
			// Picks a contrasting text colour for the header background; it is applied to the icon
			// and, when an icon is shown, to the share button.
			final int textColor = ColorHelper
					.textColorForBackground(titleBackgroundColor);

			// Title
			titleView.setVisibility(mTitle == null ? View.GONE : View.VISIBLE);
			// A null title hides the title view instead of showing an empty line.
			titleView.setText(mTitle);
			titleIconView.setTextColor(textColor);

			// Gradient
			final GradientDrawable titleBackgroundDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TL_BR, new int[] { titleBackgroundColor,
							titleBackgroundColor, titleBackgroundColor });
			// Three equal colour stops give a solid fill; a GradientDrawable is used so that
			// per-corner radii can be set on it.
			iconographyLayout.setBackgroundDrawable(titleBackgroundDrawable);
			final float cornerRadius = res.getDimension(R.dimen.froasted_box_radio);
			// Radii come in x/y pairs in the order top-left, top-right, bottom-right, bottom-left,
			// so a radius r gives {r,r,r,r,0,0,0,0}: rounded top, square bottom.
			titleBackgroundDrawable.setCornerRadii(new float[] { 
					cornerRadius, cornerRadius, cornerRadius, cornerRadius, 
					0, 0, 0, 0 });

			if (titleIcon != null) {
				iconographyLayout.setVisibility(View.VISIBLE);
				shareButton.setTextColor(textColor);
				// The braces form Iconify's placeholder markup, which IconTextView replaces with
				// the glyph for that key.
				titleIconView.setText("{" + titleIcon.key() + "}");
			} else {
				iconographyLayout.setVisibility(View.GONE);
				// With no icon the header area is gone, and the share button takes the message
				// text colour instead of the header contrast colour.
				shareButton.setTextColor(ContextCompat.getColor(mContext, R.color.messageText));
			}

			// Set the title
			setCustomTitle(customTitleView);
			// setCustomTitle must run before super.create(), because the builder passes its
			// settings into the dialog only when it creates it.
			final AlertDialog d = super.create();
			// Set on the created dialog, since this flag belongs to the dialog rather than to the
			// builder parameters.
			d.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
			
			// The share button appears only when a listener exists, and the click passes along the
			// dialog d created above.
			if (shareButtonListener != null) {
				shareButton.setVisibility(View.VISIBLE);
				shareButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reads the builder field at click time, so a later setShareButtonListener
						// on this builder changes or removes what this dialog calls.
						if (shareButtonListener != null) {
							shareButtonListener.onShareButtonClick(d);
						}
					}
				});
			} else {
				shareButton.setVisibility(View.GONE);
			}

			// Styling is deferred to show time, when the dialog's layout and buttons have been
			// built.
			d.setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					
					final AlertDialog mDialog = (AlertDialog) dialog;

					// Platform panel ids are resolved by name and may not exist on every Android
					// version, so every view fetched below is null-checked.
					final int titleDividerId = res.getIdentifier("titleDivider", "id", "android");
					final int parentPanelId = res.getIdentifier("parentPanel", "id", "android");
					final int messageViewId = res.getIdentifier("message", "id", "android");
					final int contentPanelId = res.getIdentifier("contentPanel", "id", "android");
					final int customPanelId = res.getIdentifier("customPanel", "id", "android");
					final int topPanelId = res.getIdentifier("topPanel", "id", "android");
					final int buttonPanelId = res.getIdentifier("buttonPanel", "id", "android");
					final int spacerId = res.getIdentifier("spacer", "id", "android");

					final View spacer = mDialog.findViewById(spacerId);
					
					final TextView messageView = ((TextView) mDialog.findViewById(messageViewId));
					final View topPanel = mDialog.findViewById(topPanelId);
					final View titleDivider = mDialog.findViewById(titleDividerId);
					final View parentPanel = mDialog.findViewById(parentPanelId);
					final View contentPanel = mDialog.findViewById(contentPanelId);
					final View customPanel = mDialog.findViewById(customPanelId);
					final View buttonPanel = mDialog.findViewById(buttonPanelId);

					if (spacer != null) {
						spacer.setVisibility(View.GONE);
					}
					
					if (titleDivider != null) {
						titleDivider.setVisibility(View.GONE);
					}

					// On API 19 and below, panel padding and backgrounds are cleared and the outer
					// panel gets dialog_bg instead.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
						if (parentPanel != null) {
							parentPanel.setPadding(0, 0, 0, 0);
							parentPanel.setBackgroundResource(R.drawable.dialog_bg);
						}
						if (topPanel != null) {
							topPanel.setPadding(0, 0, 0, 0);
							topPanel.setBackgroundColor(ContextCompat
									.getColor(mContext, android.R.color.transparent));
						}
						if (contentPanel != null) {
							contentPanel.setPadding(0, 0, 0, 0);
							contentPanel.setBackgroundColor(ContextCompat
									.getColor(mContext, android.R.color.transparent));
						}
						if (customPanel != null) {
							customPanel.setPadding(0, 0, 0, 0);
							customPanel.setBackgroundColor(ContextCompat
									.getColor(mContext, android.R.color.transparent));
						}
						if (buttonPanel != null) {
							final int padding = (int) res.getDimension(R.dimen.dialog_button_margin);
							// Side padding equals the margin dimension and the bottom is doubled,
							// so a margin of 8px gives (8, 0, 8, 16).
							buttonPanel.setPadding(padding, 0, padding, padding * 2);
							buttonPanel.setBackgroundColor(ContextCompat
									.getColor(mContext, android.R.color.transparent));
						}
					}

					// Centres the message at 14sp, and LinkMovementMethod makes links inside a
					// spanned message clickable.
					if (messageView != null) {
						messageView.setTextColor(ContextCompat.getColor(mContext, R.color.messageText));
						messageView.setTextSize(14);
						messageView.setGravity(Gravity.CENTER);
						messageView.setMovementMethod(LinkMovementMethod.getInstance());
					}

					// Each button gets the button_height dimension and a colour by role:
					// cancelAction for negative, successAction for positive and neutralAction for
					// neutral. The cast requires margin layout params.
					Button b = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					if (b != null) {
						ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) b.getLayoutParams();
						
						mParams.height = (int) res.getDimension(R.dimen.button_height);
						b.setLayoutParams(mParams);

						FMAButtonHelper.setButtonBackgroundColor(b, ContextCompat
								.getColor(mContext, R.color.cancelAction));
						
					}

					// The variable b is reused for the positive button, with the same height and
					// the success colour.
					b = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					if (b != null) {
						ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) b.getLayoutParams();
						
						mParams.height = (int) res.getDimension(R.dimen.button_height);
						b.setLayoutParams(mParams);

						FMAButtonHelper.setButtonBackgroundColor(b, ContextCompat
								.getColor(mContext, R.color.successAction));
					}

					// The neutral button is handled the same way, with the neutral colour.
					b = mDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
					if (b != null) {
						
						ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) b.getLayoutParams();
						
						mParams.height = (int) res.getDimension(R.dimen.button_height);
						b.setLayoutParams(mParams);
						
						FMAButtonHelper.setButtonBackgroundColor(b, ContextCompat
								.getColor(mContext, R.color.neutralAction));
					}
				}
			});

			// The dialog is returned unshown; the panel and button styling only happens when it is
			// shown.
			return d;
		}

		/** GETTERS AND SETTERS **/
		public OnShareButtonClickListener getShareButtonListener() {
			return shareButtonListener;
		}

		public Builder setShareButtonListener(
				OnShareButtonClickListener shareButtonListener) {
			this.shareButtonListener = shareButtonListener;
			return this;
		}

		public FontAwesomeIcons getTitleIcon() {
			return titleIcon;
		}

		/**
		 * Must be called before create(), and under the DEFAULT type create() clears it.
		 */
		public Builder setTitleIcon(FontAwesomeIcons titleIcon) {
			this.titleIcon = titleIcon;
			return this;
		}

		public int getTitleBackgroundColor() {
			return titleBackgroundColor;
		}

		/**
		 * Ignored in effect for the success, warning and error types, which replace it in
		 * create().
		 */
		public Builder setTitleBackgroundColor(int titleBackgroundColor) {
			this.titleBackgroundColor = titleBackgroundColor;
			return this;
		}

		/**
		 * Resolves the colour resource immediately through the themed context and stores the
		 * resulting colour value.
		 */
		public Builder setTitleBackgroundColorResource(
				int backgroundColorResource) {
			return this.setTitleBackgroundColor(ContextCompat.getColor(
					mContext, backgroundColorResource));
		}

		public EngageDialogType getType() {
			return type;
		}

		/**
		 * Must not be null, since create() switches on it.
		 */
		public Builder setType(EngageDialogType type) {
			this.type = type;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			mCanceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}
	}

	/**
	 * Only the first three values get a preset colour and icon; CUSTOM keeps the caller's
	 * settings, and DEFAULT drops the icon.
	 */
	public enum EngageDialogType {
		SUCCESS_DIALOG, WARNING_DIALOG, ERROR_DIALOG, CUSTOM_DIALOG, DEFAULT
	}

	/**
	 * Called with the created dialog when its share button is tapped.
	 */
	public interface OnShareButtonClickListener {
		public void onShareButtonClick(DialogInterface dialog);
	}
}
