/*
 * Rebuilds a NamedCount from a parcel in SafeParcel layout. The object header gives the end
 * position, then each field header is read and dispatched by its id until that end. ensureAtEnd
 * checks that the walk stopped there before the constructor runs.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the fields NamedCount.writeToParcel writes: 1 (name, absent when null) and 2 (count).
 * Unknown fields are skipped.
 */
final class NamedCountCreator implements Parcelable.Creator<NamedCount> {
    @Override
    public NamedCount createFromParcel(Parcel parcel) {
        // end is an absolute parcel position, so the loop compares dataPosition against it rather
        // than counting fields.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        int count = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    count = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new NamedCount(name, count);
    }

    @Override
    public NamedCount[] newArray(int size) {
        return new NamedCount[size];
    }
}
