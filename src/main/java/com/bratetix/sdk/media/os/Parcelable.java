package com.bratetix.sdk.media.os;

/**
 * An object that writes itself into the SDK's own Parcel.
 */
public interface Parcelable {
    int describeContents();

    void writeToParcel(Parcel dest, int flags);

    /**
     * Rebuilds objects that were written into a Parcel.
     */
    interface Creator<T> {
        /**
         * Reads the fields that writeToParcel wrote, in the same order.
         */
        T createFromParcel(Parcel source);

        /**
         * Must return exactly size slots; createTypedArray fills each index.
         */
        T[] newArray(int size);
    }
}
