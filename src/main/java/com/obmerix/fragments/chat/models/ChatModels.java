/*
 * Holds the row models for a chat list: a date separator row and a family of message models that
 * differ by side (the local user's or a participant's), by content (text or image), and by whether
 * they carry a quoted look-here excerpt. Each model extends Model and supplies an id.
 * ChatDateModel also supplies a fixed type code. Date rows build their label from two shared
 * static formatters and refresh the shared today label each time one is constructed.
 */
package com.obmerix.fragments.chat.models;

import com.obmerix.models.MessageModel;
import com.obmerix.models.UserModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import lib.core.Model;

public class ChatModels {

    public static class ChatDateModel extends Model {
        public String dateStr;
        public boolean isToday;
        public Date date;

        /**
         * Picks the label by comparing weekday-month-day labels. A date whose label equals today's
         * shows only its 12-hour clock time, so 14:05 becomes 02:05PM. Any other date shows the
         * day label. The label has no year, so a matching label from another year also counts as
         * today.
         */
        public ChatDateModel(Date date) {
            this.date = date;
            longDateFormatTodayStr = dayMonthFormat.format(new Date());
            this.isToday = dayMonthFormat.format(date).equals(longDateFormatTodayStr);
            if (this.isToday) {
                this.dateStr = hourMinuteFormat.format(date);
            } else {
                this.dateStr = dayMonthFormat.format(date);
            }
        }

        @Override
        public int getType() {
            // Fixed type code returned by every date row.
            return 5;
        }

        @Override
        public String getId() {
            // Two date rows with the same label get the same id.
            return String.format("__DATE__%s", dateStr);
        }
    }

    public static class ChatMessageModel extends Model {
        public String id;
        public String userId;
        public UserModel user;
        public MessageModel.State state = MessageModel.State.SUCCESS;
        public ArrayList<String> added = new ArrayList<String>();
        public ArrayList<UserModel> participants;
        public String text;
        public long time;
        public int order = 0;

        @Override
        public String toString() {
            return getId();
        }

        @Override
        public String getId() {
            // Joins id and order, so id abc with order 2 gives abc+2, and a null id gives null+0.
            // Rows that share an id differ only by order.
            return String.format("%s+%s", id, order);
        }
    }

    public static class TextMessageModel extends ChatMessageModel {
        public CharSequence message;
    }
    public static class SystemTextMessageModel extends TextMessageModel {}
    public static class MyLookHereTextMessageModel extends TextMessageModel {
        public CharSequence lookHereText;
    }
    public static class MyTextMessageModel extends TextMessageModel {}
    public static class ParticipantLookHereTextMessageModel extends TextMessageModel {
        public CharSequence lookHereText;
    }
    public static class ParticipantTextMessageModel extends TextMessageModel {}

    public static class ImageMessageModel extends ChatMessageModel {
        public String imageUrl;
    }
    public static class MyImageMessageModel extends ImageMessageModel {}
    public static class ParticipantImageMessageModel extends ImageMessageModel {}

    public static class MyLookHereImageMessageModel extends ImageMessageModel {
        public CharSequence message;
    }
    public static class ParticipantLookHereImageMessageModel extends ImageMessageModel {
        public CharSequence message;

    }

    private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("hh:mma");
    private static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("EEE, MMM dd");
    /**
     * Refreshed each time a ChatDateModel is built. Every ChatDateModel compares against this
     * label.
     */
    private static String longDateFormatTodayStr = dayMonthFormat.format(new Date());

}
