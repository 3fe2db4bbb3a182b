/*
 * Turns raw chat message text into a list of typed chat display models.
 * processMessageTextLookHeres splits the text into plain parts and "look here" parts, which are
 * markdown-style links whose target uses a selection scheme. convertMessageToChatMessages decides
 * whether the sender is me, another participant or the system. It maps each look-here part to a
 * text or image model, and cuts plain parts at each web link into clickable text models or image
 * models. fillChatMessageWithMessage then stamps every model with the source message's metadata
 * and its position.
 */
package com.obmerix.fragments.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.obmerix.R;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.chat.models.ChatModels;
import com.obmerix.models.MeModel;
import com.obmerix.models.MessageModel;
import com.obmerix.models.ThreadModel;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class ChatHelper {
    /**
     * Matches [label](x-kifi-sel:selector). Group 1 is the label, which may contain escaped \]
     * sequences; group 2 is the selector, which may contain escaped \) sequences.
     */
    private static Pattern markdownPattern = Pattern.compile("\\[((?:\\\\\\]|[^\\]])*)\\]\\(x-kifi-sel:((?:\\\\\\)|[^)])*)\\)");
    private static Pattern linkPattern = Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)" + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*" + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)");

    /**
     * Case-sensitive suffix check, so "PIC.PNG" fails here; the URL overload lowercases the path
     * before calling this.
     */
    private static boolean textIsImageLink(String text) {
        return text.endsWith(".gif") || text.endsWith(".jpg") || text.endsWith(".jpeg") || text.endsWith(".png");
    }

    /**
     * With tryAsUrl, only the URI path is tested, so a query string such as "a.png?w=1" still
     * counts as an image. If URI parsing throws, it falls back to a case-sensitive check of the
     * raw text.
     */
    private static boolean textIsImageLink(String text, boolean tryAsUrl) {
        if (tryAsUrl) {
            try {
                URI uri = URI.create(text);

                return uri != null && uri.getPath() != null && textIsImageLink(uri.getPath().toLowerCase());
            }
            catch (Exception ex) {
            }
        }
        // Reached when tryAsUrl is false or URI.create rejected the text.
        return textIsImageLink(text);
    }

    /**
     * Uses the same split as processMessageTextLookHeres, but only each part's visible text is
     * appended, so a look-here part contributes its label and not its decoded selection. Null
     * parts, such as the one produced for null input, are skipped.
     */
    public static CharSequence processMessageTextLookHeresToStr(final Activity activity, final String text, final boolean clickable) {
        // Join all message parts back into a single text
        ArrayList<MessagePart> parts = processMessageTextLookHeres(activity, text, clickable);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        for (final MessagePart part : parts) {
            if (part.get() != null) {
                ssb.append(part.get());
            }
        }

        return ssb;
    }

    /**
     * Returns the parts in source order: plain text, then look-here, and so on, with any trailing
     * text last. A plain part may be empty when two look-here links are adjacent or one starts the
     * text. The activity and clickable arguments are not read here.
     */
    public static ArrayList<MessagePart> processMessageTextLookHeres(final Activity activity, final String text, final boolean clickable) {
        ArrayList<MessagePart> parts;

        // Null text yields one part holding null, which callers skip through their null checks.
        if (text == null) {
            parts = new ArrayList<MessagePart>() {{
                add(new TextMessagePart(null));
            }};
        } else {
            parts = new ArrayList<>();

            // Split the text into plain parts and "look here" link parts
            Matcher matcher = markdownPattern.matcher(text);
            int pos = 0;

            while (matcher.find()) {
                // start(1) - 1 is the index of the opening '[', so the plain text ends just before
                // the link. For "see [here](...)" this gives "see ".
                CharSequence msg = text.substring(pos, matcher.start(1) - 1);
                parts.add(new TextMessagePart(msg));

                // Non-breaking spaces in the label become ordinary spaces.
                String txt = matcher.group(1).replaceAll("\u00a0", " ");

                LookHereMessagePart part = new LookHereMessagePart(txt);

                // end(2) + 1 steps past the closing ')', so the next plain part starts right after
                // the link.
                pos = matcher.end(2) + 1;

                // The selector is split on '|' and only its last segment is used as the
                // highlighted text. For "a|hello", lookHereText becomes the URL-decoded "hello". A
                // selector with no '|' gets a fixed fallback message.
                String[] strs = matcher.group(2).split("\\|");

                if (strs.length <= 1) {
                    part.lookHereText = "Could not display the highlighted area";
                }
                else {
                    try {
                        // URLDecoder throws IllegalArgumentException on malformed % escapes, and
                        // that case falls into the fallback below.
                        part.lookHereText = URLDecoder.decode(strs[strs.length - 1], "UTF-8");
                    }
                    catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        part.lookHereText = "unable to retrieve text";

                        Timber.e(e, "Could not decode look here text");
                    }
                }

                parts.add(part);
            }

            // Adds the text after the last link, or the whole text when nothing matched.
            if (text.length() > pos) {
                String txt = text.substring(pos, text.length());
                parts.add(new TextMessagePart(txt));
            }
        }

        return parts;
    }


    /**
     * Produces one or more models per message, in display order. Look-here parts become "my" or
     * participant text or image models. Plain parts are cut at each link: text before an image
     * link is flushed as its own model, and each non-image link closes a text model that ends with
     * that link.
     */
    public static ArrayList<ChatModels.ChatMessageModel> convertMessageToChatMessages(final Activity activity, ThreadModel thread, MessageModel message, MeModel me) {
        final boolean isMe = me.getId().equals(message.getUserId());

        // A null sender, the fixed system user id, or any added participants make a non-own
        // message a system message.
        From from = isMe
            ? From.ME
            : message.getUserId() == null || message.getUserId().equals("42424242-4242-4242-4242-000000000001") || message.added.size() > 0
                ? From.SYSTEM
                : From.OTHER;

        // Messages that add participants are always shown as system messages
        if (message.added.size() > 0) {
            // This also overrides ME, so a message of my own that adds people is shown as a system
            // message.
            from = From.SYSTEM;
        }

        ArrayList<ChatModels.ChatMessageModel> chatMessages = new ArrayList<>();

        ArrayList<MessagePart> parts = processMessageTextLookHeres(activity, message.text, true);

        for (final MessagePart messagePart : parts) {
            if (messagePart instanceof LookHereMessagePart) {
                LookHereMessagePart part = (LookHereMessagePart)messagePart;

                // A look-here part whose decoded text is an image URL becomes an image model
                // showing that URL; otherwise the decoded text is shown as a text quote.
                if (from == From.ME) {
                    String lookHereText = part.lookHereText.toString();

                    if (textIsImageLink(lookHereText, true)) {
                        ChatModels.MyLookHereImageMessageModel lookHere = new ChatModels.MyLookHereImageMessageModel();
                        lookHere.message = part.message;
                        lookHere.imageUrl = part.lookHereText.toString();

                        chatMessages.add(lookHere);
                    } else {
                        ChatModels.MyLookHereTextMessageModel lookHere = new ChatModels.MyLookHereTextMessageModel();
                        lookHere.message = part.message;
                        lookHere.lookHereText = part.lookHereText;

                        chatMessages.add(lookHere);
                    }
                } else if (from == From.OTHER) {
                    String lookHereText = part.lookHereText.toString();

                    if (textIsImageLink(lookHereText, true)) {
                        ChatModels.ParticipantLookHereImageMessageModel lookHere = new ChatModels.ParticipantLookHereImageMessageModel();
                        lookHere.message = part.message;
                        lookHere.imageUrl = part.lookHereText.toString();

                        chatMessages.add(lookHere);
                    } else {
                        ChatModels.ParticipantLookHereTextMessageModel lookHere = new ChatModels.ParticipantLookHereTextMessageModel();
                        lookHere.message = ((LookHereMessagePart) messagePart).message;
                        lookHere.lookHereText = ((LookHereMessagePart) messagePart).lookHereText;

                        chatMessages.add(lookHere);
                    }
                }
            }
            else {
                // Turn links into clickable spans and image links into image messages

                CharSequence processedMessage = messagePart.get();

                // Whitespace-only parts, including the empty ones between adjacent look-here
                // links, produce no model.
                if (processedMessage == null || TextUtils.getTrimmedLength(processedMessage) == 0)
                    continue;

                Matcher linkMatcher = linkPattern.matcher(processedMessage);

                SpannableStringBuilder ssb = new SpannableStringBuilder();

                int pos = 0;

                while (linkMatcher.find()) {
                    // Text before the link is copied and followed by an extra space; the link's
                    // own leading separator character is appended after that.
                    if (linkMatcher.start() > pos) {
                        ssb.append(processedMessage.subSequence(pos, linkMatcher.start()));
                        ssb.append(" ");
                    }

                    // curPos marks where the link starts in ssb, so the spans below cover exactly
                    // the appended match.
                    int curPos = ssb.length();

                    // Trimming drops the leading separator character captured by the pattern, so
                    // the image check and the image URL see only the link itself.
                    String linkStr = linkMatcher.group().trim();

                    if (textIsImageLink(linkStr, true)) {
                        // Pending text before the image is emitted first, so the text and the
                        // image keep their source order.
                        if (!TextUtils.isEmpty(ssb)) {
                            if (from == From.ME) {
                                ChatModels.MyTextMessageModel textMessage = new ChatModels.MyTextMessageModel();
                                textMessage.message = ssb.subSequence(0, ssb.length());
                                chatMessages.add(textMessage);
                            } else if (from == From.OTHER) {
                                ChatModels.ParticipantTextMessageModel textMessage = new ChatModels.ParticipantTextMessageModel();
                                textMessage.message = ssb.subSequence(0, ssb.length());
                                chatMessages.add(textMessage);
                            } else {
                                ChatModels.SystemTextMessageModel textMessage = new ChatModels.SystemTextMessageModel();
                                textMessage.message = ssb.subSequence(0, ssb.length());
                                chatMessages.add(textMessage);
                            }
                        }

                        String imgUrl = linkMatcher.group();

                        if (from == From.ME) {
                            ChatModels.MyImageMessageModel imageMessage = new ChatModels.MyImageMessageModel();
                            imageMessage.imageUrl = linkStr;
                            chatMessages.add(imageMessage);
                        } else if (from == From.OTHER) {
                            ChatModels.ParticipantImageMessageModel imageMessage = new ChatModels.ParticipantImageMessageModel();
                            imageMessage.imageUrl = linkStr;
                            chatMessages.add(imageMessage);
                        }

                        // The builder is reset so the flushed text is not repeated in the next
                        // model.
                        ssb = new SpannableStringBuilder();
                    } else {
                        ssb.append(linkMatcher.group());

                        // The URL starts at group 1, so the separator character before the link is
                        // not passed to Uri.parse, even though it sits inside the clickable range.
                        final String url = processedMessage.subSequence(linkMatcher.start(1), linkMatcher.end()).toString();

                        ssb.setSpan(
                                new ClickableSpan() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));

                                        try {
                                            // startActivity throws when no app can handle the URL,
                                            // and the user then sees an error bar instead of a
                                            // crash.
                                            activity.startActivity(i);
                                        }
                                        catch (Exception ex) {
                                            AnyBar.forStyle(AnyBar.Style.FULL_ERROR)
                                                    .icon(R.drawable.ic_toast_error_default)
                                                    .message("Unable to open the link")
                                                    .show(activity);
                                        }
                                    }
                                },
                                curPos, curPos + linkMatcher.group().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Link colour follows isMe rather than from, so my own message that is
                        // shown as system still gets white links.
                        ssb.setSpan(new ForegroundColorSpan(isMe
                                        ? Color.WHITE
                                        : Color.BLUE),
                                curPos, curPos + linkMatcher.group().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                        if (from == From.ME) {
                            ChatModels.MyTextMessageModel textMessage = new ChatModels.MyTextMessageModel();
                            textMessage.message = ssb.subSequence(0, ssb.length());
                            chatMessages.add(textMessage);
                        } else if (from == From.OTHER) {
                            ChatModels.ParticipantTextMessageModel textMessage = new ChatModels.ParticipantTextMessageModel();
                            textMessage.message = ssb.subSequence(0, ssb.length());
                            chatMessages.add(textMessage);
                        } else {
                            ChatModels.SystemTextMessageModel textMessage = new ChatModels.SystemTextMessageModel();
                            textMessage.message = ssb.subSequence(0, ssb.length());
                            chatMessages.add(textMessage);
                        }

                        ssb = new SpannableStringBuilder();
                    }

                    // pos moves past the whole match, so the next slice of plain text starts after
                    // the link.
                    pos = linkMatcher.end();
                }

                // Text after the last link, or the whole part when no link matched, becomes a
                // plain model with no spans.
                if (processedMessage.length() > pos) {
                    CharSequence msg = processedMessage.subSequence(pos, processedMessage.length());

                    if (from == From.ME) {
                        ChatModels.MyTextMessageModel textMessage = new ChatModels.MyTextMessageModel();
                        textMessage.message = msg;
                        chatMessages.add(textMessage);
                    } else if (from == From.OTHER) {
                        ChatModels.ParticipantTextMessageModel textMessage = new ChatModels.ParticipantTextMessageModel();
                        textMessage.message = msg;
                        chatMessages.add(textMessage);
                    } else {
                        ChatModels.SystemTextMessageModel textMessage = new ChatModels.SystemTextMessageModel();
                        textMessage.message = msg;
                        chatMessages.add(textMessage);
                    }
                }
            }
        }

        fillChatMessageWithMessage(chatMessages, thread, message, me);

        return chatMessages;
    }

    /**
     * Every model from one message gets that message's id, time, sender, participants, added list
     * and state. order is the model's index in the list, which keeps the sequence among models
     * that share an id.
     */
    private static void fillChatMessageWithMessage(ArrayList<ChatModels.ChatMessageModel> chatMessages, ThreadModel thread, MessageModel message, MeModel me) {
        for (int i = 0; i < chatMessages.size(); i++) {
            ChatModels.ChatMessageModel chatMessage = chatMessages.get(i);

            chatMessage.id = message.id;
            chatMessage.order = i;
            chatMessage.time = message.getTime();
            chatMessage.userId = message.getUserId();

            // My own models reuse the given MeModel; other senders are resolved through the
            // thread, which also receives me.
            if (me.getId().equals(chatMessage.userId)) {
                chatMessage.user = me;
            }
            else {
                chatMessage.user = thread.participantForID(me, chatMessage.userId);
            }

            chatMessage.participants = message.participants;
            chatMessage.added = message.added;
            chatMessage.state = message.state;
        }
    }

    /**
     * One piece of split message text; get returns the visible text, which may be null.
     */
    private static abstract class MessagePart {
        public abstract CharSequence get();
    }

    private static class TextMessagePart extends MessagePart {
        CharSequence message;

        public TextMessagePart(CharSequence message) {
            this.message = message;
        }

        @Override
        public CharSequence get() {
            return message;
        }
    }

    /**
     * message holds the visible label, and lookHereText holds the decoded highlighted text taken
     * from the selector.
     */
    private static class LookHereMessagePart extends TextMessagePart {
        CharSequence lookHereText;

        public LookHereMessagePart(CharSequence message) {
            super(message);
        }
    }

    /**
     * Sender category that picks between "my", participant and system model classes.
     */
    enum From {
        ME,
        OTHER,
        SYSTEM
    }
}
