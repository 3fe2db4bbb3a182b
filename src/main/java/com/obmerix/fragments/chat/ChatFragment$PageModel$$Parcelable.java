/*
 * Lets a PageModel travel in a Bundle or Intent as a Parcelable. The Parcel constructor builds a
 * new PageModel from three strings, and writeToParcel writes the same three back in the same
 * order.
 */
package com.obmerix.fragments.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class ChatFragment$PageModel$$Parcelable implements Parcelable, ParcelWrapper<com.obmerix.fragments.chat.ChatFragment.PageModel> {

private com.obmerix.fragments.chat.ChatFragment.PageModel pageModel$$5;

public static final Parcelable.Creator<ChatFragment$PageModel$$Parcelable> CREATOR = new Parcelable.Creator<ChatFragment$PageModel$$Parcelable>()
{
  @Override public ChatFragment$PageModel$$Parcelable createFromParcel(
    Parcel parcel$$13
  )
  {
    return new ChatFragment$PageModel$$Parcelable(parcel$$13);
  }

  @Override public ChatFragment$PageModel$$Parcelable[] newArray(
    int size$$15
  )
  {
    return new ChatFragment$PageModel$$Parcelable[size$$15];
  }
}
;

public ChatFragment$PageModel$$Parcelable(Parcel parcel$$9)
{
  com.obmerix.fragments.chat.ChatFragment.PageModel pageModel$$7 = new com.obmerix.fragments.chat.ChatFragment.PageModel();

    pageModel$$7.title = parcel$$9.readString();


    pageModel$$7.imageUrl = parcel$$9.readString();


    pageModel$$7.url = parcel$$9.readString();
  pageModel$$5 = pageModel$$7;
}

/**
 * Wraps an existing model without copying, and getParcel returns that same instance.
 */
public ChatFragment$PageModel$$Parcelable(com.obmerix.fragments.chat.ChatFragment.PageModel pageModel$$8)
{
  pageModel$$5 = pageModel$$8;
}

@Override public int describeContents() {
  return 0;
}

/**
 * The order must match the Parcel constructor: title, image URL, then URL. Because all three are
 * strings, swapping two writes would silently swap those fields on the reading side.
 */
@Override public void writeToParcel(Parcel parcel$$11, int flags)
{
  parcel$$11.writeString(pageModel$$5.title);
  parcel$$11.writeString(pageModel$$5.imageUrl);
  parcel$$11.writeString(pageModel$$5.url);
}

@Override
public com.obmerix.fragments.chat.ChatFragment.PageModel getParcel() {
  return pageModel$$5;
}

}
