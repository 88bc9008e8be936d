package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class NamedCount extends m3.a_2 {
    public static final Parcelable.Creator<NamedCount> CREATOR = new NamedCountCreator();
    private final String name;
    private final int count;

    public NamedCount(String str, int i) {
        this.name = str;
        this.count = i;
    }

    public final int getCount() {
        return count;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Fields are written as 1 (name) and 2 (count). The value from a must be passed to b after
        // the last field.
        int a = m3.c_2.a(parcel);
        m3.c_2.q(parcel, 1, name, false);
        m3.c_2.k(parcel, 2, count);
        m3.c_2.b(parcel, a);
    }
}
