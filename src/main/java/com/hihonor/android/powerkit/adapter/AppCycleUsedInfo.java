/*
 * Carries one package's used time and use count across a Parcel, and CREATOR rebuilds instances
 * from one.
 */
package com.hihonor.android.powerkit.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppCycleUsedInfoCreator;

public class AppCycleUsedInfo
  implements Parcelable
{
  public static final Parcelable.Creator CREATOR = new AppCycleUsedInfoCreator();
  public long usedTime = 0L;
  public int usedCount = 0;
  public String packageName;

  /**
   * The fields must be read in the order writeToParcel writes them (string, long, int), or every
   * later field is misread.
   */
  public AppCycleUsedInfo(Parcel parcel)
  {
    this.packageName = parcel.readString();
    this.usedTime = parcel.readLong();
    this.usedCount = parcel.readInt();
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.packageName);
    parcel.writeLong(this.usedTime);
    parcel.writeInt(this.usedCount);
  }
}
