/*
 * Rebuilds a PhenotypeParcel from a safe-parcel stream by reading tagged fields up to the end
 * offset from the object header; newArray supplies typed arrays of the same class.
 */
package app.phenotype;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PhenotypeParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned value is the absolute end position of this object, and the loop stops there
        // even if the parcel holds more data.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String s = null;
        byte[] bytes3 = null;
        byte[][] arrays4 = null;
        byte[][] arrays5 = null;
        byte[][] arrays6 = null;
        byte[][] arrays7 = null;
        int[] ints8 = null;
        byte[][] arrays9 = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Fields may come in any order; each id fills one local, and an id seen twice keeps
            // the last value. Ids 2 to 9 map to the constructor arguments in order, so a parcel
            // carrying only ids 2 and 8 yields a string and an int array, with the other six
            // fields null.
            switch (SafeParcelReader.getFieldId(header)) {
                default: {
                    // Unknown ids, including 1, are skipped by their declared size and reading
                    // continues with the next field.
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
                break;
                case 2: {
                    s = SafeParcelReader.createString(parcel, header);
                }
                break;
                case 3: {
                    bytes3 = SafeParcelReader.createByteArray(parcel, header);
                }
                break;
                case 4: {
                    arrays4 = SafeParcelReader.createByteArrayArray(parcel, header);
                }
                break;
                case 5: {
                    arrays5 = SafeParcelReader.createByteArrayArray(parcel, header);
                }
                break;
                case 6: {
                    arrays6 = SafeParcelReader.createByteArrayArray(parcel, header);
                }
                break;
                case 7: {
                    arrays7 = SafeParcelReader.createByteArrayArray(parcel, header);
                }
                break;
                case 8: {
                    ints8 = SafeParcelReader.createIntArray(parcel, header);
                }
                break;
                case 9: {
                    arrays9 = SafeParcelReader.createByteArrayArray(parcel, header);
                }
            }
        }
        // Throws if reading did not stop exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PhenotypeParcel(s, bytes3, arrays4, arrays5, arrays6, arrays7, ints8, arrays9);
    }

    @Override
    public final Object[] newArray(int n) {
        return new PhenotypeParcel[n];
    }
}
