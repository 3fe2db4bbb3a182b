/*
 * Turns chat row models into RecyclerView rows. UserMessageViewHolder is the base for sender rows:
 * its constructor injects every annotated view of the actual subclass, and its onBind fills
 * avatar, name and time. TextMessageViewHolder and ImageMessageViewHolder add the message body.
 * The My and Participant subclasses each bind one exact model type: they call the parent onBind
 * first, then hide the name or add a look-here quote and label. Image rows load through Picasso
 * with a per-class placeholder and transform chain and hide the spinner from the image view's
 * callback. System rows stand apart with a single text view.
 */
package com.obmerix.fragments.chat.viewholders;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.obmerix.R;
import com.obmerix.extras.CenterCropResizeTransformation;
import com.obmerix.extras.CircleTransform;
import com.obmerix.extras.CustomTypefaceSpan;
import com.obmerix.extras.KifiPicassoImageView;
import com.obmerix.extras.RoundedTransformation;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.chat.models.ChatModels;
import com.obmerix.models.MessageModel;
import com.obmerix.utils.ImageUtils;
import com.obmerix.views.UserImageView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import lib.core.adapters.ComponentAdapter;

public class ChatViewHolders {

    /**
     * Sender row showing a picture, with an optional spinner shown while the picture loads.
     */
    public static class ImageMessageViewHolder extends UserMessageViewHolder {

        @InjectView(R.id.messageImage)
        public KifiPicassoImageView messageImage;

        @InjectView(R.id.progress)
        @Optional
        public ProgressWheel progressBar;

        public ImageMessageViewHolder(View itemView) {
            super(itemView);
            // The spinner is already injected by the super constructor and is null when the layout
            // has no R.id.progress view. Here it gets a 3 dp opaque white bar.
            if (progressBar != null) {
                progressBar.spin();

                progressBar.setBarWidth(Utils.convertDip2Pixels(progressBar.getContext(), 3));
                progressBar.setBarColor(0xffffffff);
            }
        }

        public void onBind(ChatModels.ImageMessageModel item, int position) {
            // Overloads rather than overrides the base onBind, and calls it first for avatar, name
            // and time.
            super.onBind(item, position);
            // A recycled holder may have faded or hidden the spinner on its last bind, so it is
            // made fully visible again.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setAlpha(1f);
            }
            // Clears the previous row's picture so it does not show while the new request runs.
            messageImage.setImageDrawable(null);

            // Requests the model's URL in ARGB_8888 with the placeholder chosen by
            // getMessageImagePlaceholder, which look-here subclasses override.
            RequestCreator rc = Picasso.with(itemView.getContext()).load(item.imageUrl).config(Bitmap.Config.ARGB_8888).placeholder(getMessageImagePlaceholder());

            messageImage.setCallback(new KifiPicassoImageView.Callback() {

                // Fade the spinner out after a network load, hide it at once otherwise
                private void hideMessageImageView() {

                    // Only a network load fades the spinner through Utils.hideView. Any other
                    // source, such as memory or disk, sets it GONE at once.
                    if (progressBar != null) {
                        if (messageImage.loadedFrom() == Picasso.LoadedFrom.NETWORK) {
                            Utils.hideView(progressBar);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onSuccess(Bitmap bitmap, Picasso.LoadedFrom from) {
                    hideMessageImageView();
                }

                @Override
                public void onError() {
                    // A failed load always fades the spinner, whatever the source.
                    if (progressBar != null) {
                        Utils.hideView(progressBar);
                    }
                }
            });

            // addTransforms is overridable, so look-here subclasses swap in their own corner
            // settings. The cast hands the view to Picasso as a Target.
            addTransforms(rc).into((Target) messageImage);
        }

        protected int getMessageImagePlaceholder() {
            return R.drawable.bg_chat_img;
        }

        /**
         * Center-crops to a square whose side is the look_here_image_size dimension, then rounds
         * the corners with a 15 dp radius.
         */
        protected RequestCreator addTransforms(RequestCreator creator) {
            int cornerRadius = Utils.convertDip2Pixels(itemView.getContext(), 15);
            int maxWidth = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.look_here_image_size);
            int maxHeight = maxWidth;
            creator = creator.transform(new CenterCropResizeTransformation(maxWidth, maxHeight));
            creator = creator.transform(new RoundedTransformation(cornerRadius, 0));
            return creator;
        }
    }

    /**
     * Base sender row: avatar, optional name, and either a relative time or a send-state label.
     */
    public static class UserMessageViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.date)
        public TextView time;

        @InjectView(R.id.image)
        public UserImageView image;

        @InjectView(R.id.name)
        @Optional
        public TextView name;

        public UserMessageViewHolder(View itemView) {
            super(itemView);
            // ButterKnife chooses the binder by the runtime class of this, so views declared in
            // subclasses are injected here too, before any subclass constructor body runs.
            ButterKnife.inject(this, itemView);
        }

        public void onBind(ChatModels.ChatMessageModel item, int position) {
            // Shown again on every bind because the My subclasses hide it after this call and
            // holders are recycled.
            name.setVisibility(View.VISIBLE);
            // With no user, the avatar and name keep whatever a previous bind left in them.
            if (item.user != null) {
                // The stored picture is used only when a picture name exists and its URL does not
                // contain /0.jpg. Otherwise a letter image built from the first name is loaded and
                // cropped to a circle.
                if (!TextUtils.isEmpty(item.user.pictureName) && !item.user.getPictureURL().contains("/0.jpg")) {
                    image.setUser(item.user);
                } else {
                    Picasso.with(itemView.getContext()).load(ImageUtils.getLetterUri(item.user.firstName)).placeholder(R.drawable.circle_black_faded).transform(new CircleTransform()).into(image.getImageView());
                }

                name.setText(item.user.firstName);
            }
            // Send state decides the label: sending and failed show fixed text, and any other
            // state shows the time since item.time.
            if (item.state == MessageModel.State.SENDING) {
                time.setText("sending...");
            } else if (item.state == MessageModel.State.FAILED) {
                time.setText("failed to send");
            } else {
                // Elapsed milliseconds: a message stamped 90000 ms before now gives t = 90000,
                // which Utils.TimeStr turns into the shown text.
                long t = System.currentTimeMillis() - item.time;
                time.setText(Utils.TimeStr(t));
            }

            // Runs on every bind, so a recycled row never keeps a clickable state.
            itemView.setClickable(false);
        }
    }

    /**
     * System rows skip avatar, name and time and show only the model's message text.
     */
    public static class SystemTextMessageViewHolder extends ComponentAdapter.ViewHolder<ChatModels.SystemTextMessageModel> {
        @InjectView(R.id.message)
        public TextView message;

        public SystemTextMessageViewHolder(View itemView) {
            super(itemView);
            // Injects its single view itself, as this class does not extend the user-row holder.
            ButterKnife.inject(this, itemView);
        }

        @Override
        public void onBind(ChatModels.SystemTextMessageModel item, int position) {
            message.setText(item.message);
        }
    }

    /**
     * Adds the message body view on top of the user-row views.
     */
    public static class TextMessageViewHolder extends UserMessageViewHolder {
        @InjectView(R.id.message)
        public TextView message;

        public TextMessageViewHolder(View itemView) {
            super(itemView);
        }

        public void onBind(ChatModels.TextMessageModel item, int position) {
            super.onBind(item, position);
            // LinkMovementMethod lets clickable spans inside the message respond to taps. It is
            // set on each bind along with the new text.
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setText(item.message);
        }
    }

    /**
     * Participant text row that shows a quoted look-here excerpt alongside the message.
     */
    public static class ParticipantLookHereMessageViewHolder extends TextMessageViewHolder implements ComponentAdapter.Bindable<ChatModels.ParticipantLookHereTextMessageModel> {

        /**
         * Package-private. The view binder can still set it because it shares this package.
         */
        @InjectView(R.id.lookHereText)
        TextView lookHereText;

        public ParticipantLookHereMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(ChatModels.ParticipantLookHereTextMessageModel item, int position) {
            // The text-row bind runs first, so message already holds the model text before the
            // label check below can replace it.
            super.onBind(item, position);

            // Builds a quote mark, a space and the excerpt, so Hello gives quote-space-Hello. A
            // null excerpt leaves just the mark and the space.
            SpannableStringBuilder ssb = new SpannableStringBuilder(String.format("\" %s", item.lookHereText != null ? item.lookHereText : ""));

            // The leading quote character is replaced by the quote drawable
            Drawable d = itemView.getContext().getResources().getDrawable(R.drawable.ic_look_here_quote);
            // Sizes the drawable from the message line height: a 40 px line gives a quote image 40
            // px wide and 56 px tall.
            d.setBounds(0, 0, message.getLineHeight(), (int) (message.getLineHeight() * 1.4f));
            // The span covers index 0 to 1, exactly the quote character, so only that character is
            // drawn as the image and the excerpt after it stays text.
            ssb.setSpan(new ImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            lookHereText.setText(ssb);

            // Only a message exactly equal to look here is swapped for a label naming the sender's
            // first name. Any other text stays as the text row set it.
            if (item.message.toString().equals("look here")) {
                message.setText("Highlighted by " + item.user.firstName);
            }
        }
    }

    public static class ParticipantTextMessageViewHolder extends TextMessageViewHolder implements ComponentAdapter.Bindable<ChatModels.ParticipantTextMessageModel> {
        public ParticipantTextMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(ChatModels.ParticipantTextMessageModel item, int position) {
            // Adds nothing to the text-row bind. The override exists to implement Bindable for the
            // participant plain-text model.
            super.onBind(item, position);
        }
    }

    public static class MyTextMessageViewHolder extends TextMessageViewHolder implements ComponentAdapter.Bindable<ChatModels.MyTextMessageModel> {
        public MyTextMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(ChatModels.MyTextMessageModel item, int position) {
            super.onBind(item, position);
            // Hidden after super.onBind made it visible, so rows for the local user show no name.
            name.setVisibility(View.GONE);
        }
    }

    /**
     * Local user's look-here text row: the same quote layout as the participant version, with the
     * name hidden and a fixed highlighted-by-me label.
     */
    public static class MyLookHereMessageViewHolder extends TextMessageViewHolder implements ComponentAdapter.Bindable<ChatModels.MyLookHereTextMessageModel> {

        @InjectView(R.id.lookHereText)
        TextView lookHereText;

        CustomTypefaceSpan customTypefaceSpan = null;

        public MyLookHereMessageViewHolder(View itemView) {
            super(itemView);

            if (customTypefaceSpan == null) {
                new CustomTypefaceSpan("", Typeface.createFromAsset(itemView.getContext().getResources().getAssets(), "fonts/Lato-Black.ttf"));
            }
        }

        @Override
        public void onBind(ChatModels.MyLookHereTextMessageModel item, int position) {
            super.onBind(item, position);

            name.setVisibility(View.GONE);

            // Same quote-mark text as the participant row, with the drawable replacing the first
            // character.
            SpannableStringBuilder ssb = new SpannableStringBuilder(String.format("\" %s", item.lookHereText != null ? item.lookHereText : ""));

            // The leading quote character is replaced by the quote drawable
            Drawable d = itemView.getContext().getResources().getDrawable(R.drawable.ic_look_here_quote);
            d.setBounds(0, 0, message.getLineHeight(), (int) (message.getLineHeight() * 1.4f));
            ssb.setSpan(new ImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            lookHereText.setText(ssb);

            // Only the exact look here message becomes the fixed label, and other messages keep
            // the text-row text.
            if (item.message.toString().equals("look here")) {
                message.setText("Highlighted by me");
            }
        }
    }

    public static class MyImageMessageViewHolder extends ImageMessageViewHolder implements ComponentAdapter.Bindable<ChatModels.MyImageMessageModel> {
        public MyImageMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(ChatModels.MyImageMessageModel item, int position) {
            super.onBind(item, position);
            // The base bind shows the name and this hides it again for the local user's picture
            // rows.
            name.setVisibility(View.GONE);
        }
    }

    public static class ParticipantImageMessageViewHolder extends ImageMessageViewHolder implements ComponentAdapter.Bindable<ChatModels.ParticipantImageMessageModel> {
        public ParticipantImageMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(ChatModels.ParticipantImageMessageModel item, int position) {
            // Delegates unchanged to the picture-row bind. The override implements Bindable for
            // this model type.
            super.onBind(item, position);
        }
    }

    /**
     * Local user's picture row with a message view, its own placeholder and its own corner
     * settings.
     */
    public static class MyLookHereImageMessageViewHolder extends ImageMessageViewHolder implements ComponentAdapter.Bindable<ChatModels.MyLookHereImageMessageModel> {

        /**
         * Declared here because the picture-row base has no message view of its own.
         */
        @InjectView(R.id.message)
        public TextView message;

        public MyLookHereImageMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(ChatModels.MyLookHereImageMessageModel item, int position) {
            super.onBind(item, position);
            // Replaces only an exact look here message with the fixed label.
            if (item.message.toString().equals("look here")) {
                message.setText("Highlighted by me");
            }
        }

        @Override
        protected int getMessageImagePlaceholder() {
            return R.drawable.bg_look_here_img;
        }

        @Override
        protected RequestCreator addTransforms(RequestCreator creator) {
            // Same square center crop as the base, but RoundedTransformation receives four extra
            // boolean arguments after the radius and zero.
            int cornerRadius = Utils.convertDip2Pixels(itemView.getContext(), 15);
            int maxWidth = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.look_here_image_size);
            int maxHeight = maxWidth;
            creator = creator.transform(new CenterCropResizeTransformation(maxWidth, maxHeight));
            creator = creator.transform(new RoundedTransformation(cornerRadius, 0, false, false, true, true));
            return creator;
        }
    }

    /**
     * Participant picture row with a message view, matching the local-user version except for the
     * label.
     */
    public static class ParticipantLookHereImageMessageViewHolder extends ImageMessageViewHolder implements ComponentAdapter.Bindable<ChatModels.ParticipantLookHereImageMessageModel> {

        @InjectView(R.id.message)
        public TextView message;

        public ParticipantLookHereImageMessageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBind(ChatModels.ParticipantLookHereImageMessageModel item, int position) {
            super.onBind(item, position);
            // Names the sender from item.user, as the participant text row does.
            if (item.message.toString().equals("look here")) {
                message.setText("Highlighted by " + item.user.firstName);
            }
        }

        @Override
        protected int getMessageImagePlaceholder() {
            return R.drawable.bg_look_here_img;
        }

        @Override
        protected RequestCreator addTransforms(RequestCreator creator) {
            // Identical crop and corner settings to the local-user look-here picture row.
            int cornerRadius = Utils.convertDip2Pixels(itemView.getContext(), 15);
            int maxWidth = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.look_here_image_size);
            int maxHeight = maxWidth;
            creator = creator.transform(new CenterCropResizeTransformation(maxWidth, maxHeight));
            creator = creator.transform(new RoundedTransformation(cornerRadius, 0, false, false, true, true));
            return creator;
        }
    }
}
