/*
 * A Parcelable model with no instance data; its static userId is a single value shared by every
 * instance and every caller.
 */
package com.ixmevel.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixmevel.config.Models;

public class CurriculumVitae extends Models implements Parcelable {
    public static int userId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
    }

}
