/*
 * Round-trips NamedCount through an Android Parcel under Robolectric: write, rewind, read back
 * through CREATOR, then compare the fields.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NamedCountTest {
    private static NamedCount roundTrip(NamedCount value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start; without this the read would begin at the end of the written data.
        parcel.setDataPosition(0);
        NamedCount read = NamedCount.CREATOR.createFromParcel(parcel);
        // The reader must consume exactly the bytes written, so writeToParcel and createFromParcel
        // stay in step.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        // The parcel goes back to the pool and is not touched afterwards.
        parcel.recycle();
        return read;
    }

    @Test
    public void readsBackWhatWasWritten() {
        NamedCount read = roundTrip(new NamedCount("wins", 7));
        assertEquals("wins", read.getName());
        assertEquals(7, read.getCount());
    }

    @Test
    public void nullNameIsLeftOutAndReadAsNull() {
        // A null name must come back as null, with the count still intact.
        NamedCount read = roundTrip(new NamedCount(null, 3));
        assertNull(read.getName());
        assertEquals(3, read.getCount());
    }
}
