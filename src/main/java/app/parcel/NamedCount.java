/*
 * Parcelable pair of a name and a count, written in the Play services SafeParcel format.
 * writeToParcel wraps field 1, the name, and field 2, the count, inside an object header. CREATOR
 * supplies the Parcelable creator through NamedCountCreator.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class NamedCount extends AbstractSafeParcelable {
    public static final Parcelable.Creator<NamedCount> CREATOR = new NamedCountCreator();
    private final String name;
    private final int count;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public final int getCount() {
        return count;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Fields are written as 1 (name) and 2 (count). The value from begin must go to finish after
        // the last field.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // Passing false omits field 1 entirely when name is null instead of writing an explicit
        // null entry.
        SafeParcelWriter.writeString(parcel, 1, name, false);
        SafeParcelWriter.writeInt(parcel, 2, count);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
