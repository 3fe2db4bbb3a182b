/*
 * Plain list-item models for the search results screen: section headers, "see all" rows, keep
 * results and query suggestions. Each extends Model and derives its id from its own content, and
 * HeaderModel also reports a row type taken from its constructor.
 */
package com.obmerix.fragments.search.data;

import lib.core.Model;

public class SearchModels {
  public static class HeaderModel extends Model {
    public String title;
    public int type;

    public HeaderModel(String title, int type) {
      this.title = title;
      this.type = type;
    }

    @Override
    public int getType() { return type; }
    @Override
    public String getId() { return "__HEADER__" + title; }

    public static int TYPE_GOOGLE_RESULT;
    public static int TYPE_KEEPS;
    public static int TYPE_LIBRARY;
  }

  public static class ShowMoreResultsModel extends Model {
    public enum Type {
      KEEPS, LIBRARIES
    }

    public Type type;
    public String text;


    /**
     * Counts below maxLength are shown as exact, and others as a lower bound. With maxLength 20,
     * length 7 gives "See all Keeps (7)" and length 20 gives "See all Keeps (20+)". A null type
     * leaves text null.
     */
    public ShowMoreResultsModel(int length, int maxLength, Type type) {
      this.type = type;
      if (type == Type.KEEPS) {
        if (length < maxLength) {
          text = String.format("See all Keeps (%d)", length);
        } else {
          text = String.format("See all Keeps (%d+)", length);
        }
      } else if (type == Type.LIBRARIES) {
        if (length < maxLength) {
          text = String.format("See all Libraries (%d)", length);
        } else {
          text = String.format("See all Libraries (%d+)", length);
        }
      }
    }

    /**
     * The label doubles as the id, so two rows with the same type and count report the same id.
     */
    @Override
    public String getId() { return text; }
  }


  public static class ShowMoreKifiResultsModel extends Model {
    String title;

    public ShowMoreKifiResultsModel(String title) {
      this.title = title;
    }

    @Override
    public String getId() { return title; }
  }

  public static class KeepSearchResultModel extends Model {
    public String text;
    public String url;
    public String imageUrl = null;
    public String whoKept;

    public KeepSearchResultModel(String text, String url, String imageUrl, String whoKept) {
      this.text = text;
      this.url = url;
      this.imageUrl = imageUrl;
      this.whoKept = whoKept;
    }

    /**
     * Results for the same url report the same id.
     */
    @Override
    public String getId() { return url; }
  }

  public static class GoogleQueryItemModel extends Model {
    public String text;

    public GoogleQueryItemModel(String text) {
      this.text = text;
    }

    @Override
    public String getId() {
      return text;
    }
  }
}
