/*
 * Holds the code and backup_server fields that RetryInterceptor reads from a JSON reply, with
 * Parcelable support. code is a string, so the retry check compares it against "-500".
 */
package com.gs.android.base.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CodeModel implements Parcelable {
    public String code;
    public String backup_server;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two fields must be read back in the same order they are written here.
        dest.writeString(this.code);
        dest.writeString(this.backup_server);
    }

    public CodeModel() {
    }

    protected CodeModel(Parcel in) {
        this.code = in.readString();
        this.backup_server = in.readString();
    }

    public static final Parcelable.Creator<CodeModel> CREATOR = new Parcelable.Creator<CodeModel>() {
        @Override
        public CodeModel createFromParcel(Parcel source) {
            return new CodeModel(source);
        }

        @Override
        public CodeModel[] newArray(int size) {
            return new CodeModel[size];
        }
    };
}
