/*
 * Writes typed fields into an Android Parcel as a sequence of tagged records, each starting with
 * an int header whose low 16 bits hold a field id. Fixed-size values carry their byte size in the
 * header's upper 16 bits. Variable-size values get a marker header followed by a length int that
 * is filled in once the payload is written. A caller brackets its fields between beginObjectHeader
 * and finishObjectHeader, passing the returned position through, so the whole object is itself a
 * length-prefixed record. Nullable writers emit an empty header or nothing, depending on their
 * output flag.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {
	/**
	 * Upper-half marker in a header meaning the size is not inline but follows in the next int.
	 */
	private final static int NON_NULL=0xffff0000;

	/**
	 * Returns the position just past the object's length slot; it must be handed to
	 * finishObjectHeader after all fields are written, or the stored length stays 0.
	 */
	public static int beginObjectHeader(Parcel parcel) {
		// field id of the object header
		return writeSizeSlot(parcel, 20293);
	}

	public static void finishObjectHeader(Parcel parcel, int sizePosition) {
		fillSizeSlot(parcel, sizePosition);
	}
	
	public static void writeBoolean(Parcel parcel, int fieldId, boolean val) {
		writeHeader(parcel, fieldId, 4);
		parcel.writeInt(val?1:0);
	}

	/**
	 * With a null value and output true, a header with size 0 and no payload is written; with
	 * output false the field is left out entirely. The other nullable writers below follow the
	 * same rule.
	 */
	public static void writeBooleanObject(Parcel parcel, int fieldId, Boolean val, boolean output) {
		if( val==null ) {
			if( output ) writeHeader(parcel, fieldId, 0);
		} else {
			writeHeader(parcel, fieldId, 4);
			parcel.writeInt(val?1:0);
		}
	}
	
	public static void writeBundle(Parcel parcel, int fieldId, Bundle val, boolean output) {
		if( val==null ) {
			if( output ) writeHeader(parcel, fieldId, 0);
		} else {
			int position=writeSizeSlot(parcel, fieldId);
			parcel.writeBundle(val);
			fillSizeSlot(parcel, position);
		}
	}

	public static void writeDoubleObject(Parcel parcel, int fieldId, Double val, boolean output) {
		if( val==null ) {
			if( output ) writeHeader(parcel, fieldId, 0);
		} else {
			writeHeader(parcel, fieldId, 8);
			parcel.writeDouble(val);
		}
	}
	
	public static void writeFloatObject(Parcel parcel, int fieldId, Float val, boolean output) {
		if( val==null ) {
			if( output ) writeHeader(parcel, fieldId, 0);
		} else {
			writeHeader(parcel, fieldId, 4);
			parcel.writeFloat(val);
		}
	}

	public static void writeBinder(Parcel parcel, int fieldId, IBinder val, boolean output) {
		if( val==null ) {
			if( output ) writeHeader(parcel, fieldId, 0);
		} else {
			int position=writeSizeSlot(parcel, fieldId);
			parcel.writeStrongBinder(val);
			fillSizeSlot(parcel, position);
		}
	}

	public static void writeInt(Parcel parcel, int fieldId, int val) {
		writeHeader(parcel, fieldId, 4);
		parcel.writeInt(val);
	}

	public static void writeIntArray(Parcel parcel, int fieldId, int[] val, boolean output) {
		if( val==null ) {
			if( output ) writeHeader(parcel, fieldId, 0);
		} else {
			int position=writeSizeSlot(parcel, fieldId);
			parcel.writeIntArray(val);
			fillSizeSlot(parcel, position);
		}
	}

	public static void writeLong(Parcel parcel, int fieldId, long val) {
		writeHeader(parcel, fieldId, 8);
		parcel.writeLong(val);
	}

	public static void writeLongObject(Parcel parcel, int fieldId, Long val, boolean output) {
		if( val==null ) {
			if( output ) writeHeader(parcel, fieldId, 0);
		} else {
			writeHeader(parcel, fieldId, 8);
			parcel.writeLong(val);
		}
	}

	public static void writeParcelable(Parcel parcel, int fieldId, Parcelable val, int flags, boolean output) {
		if( val==null ) {
			if( output ) writeHeader(parcel, fieldId, 0);
		} else {
			int position=writeSizeSlot(parcel, fieldId);
			val.writeToParcel(parcel, flags);
			fillSizeSlot(parcel, position);
		}
	}

	public static void writeString(Parcel parcel, int fieldId, String val, boolean output) {
		if( val==null ) {
			if( output ) writeHeader(parcel, fieldId, 0);
		} else {
			int position=writeSizeSlot(parcel, fieldId);
			parcel.writeString(val);
			fillSizeSlot(parcel, position);
		}
	}

	public static void writeStringList(Parcel parcel, int fieldId, List<String> val, boolean output) {
		if( val==null ) {
			if( output ) writeHeader(parcel, fieldId, 0);
		} else {
			int position=writeSizeSlot(parcel, fieldId);
			parcel.writeStringList(val);
			fillSizeSlot(parcel, position);
		}
	}

	/**
	 * Payload is an element count, then for each element either a 0 int for null or a
	 * length-prefixed item from writeParcelableValue.
	 */
	public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int fieldId, T[] val, int flags, boolean output) {
		if( val==null ) {
			if( output ) writeHeader(parcel, fieldId, 0);
		} else {
			int position=writeSizeSlot(parcel, fieldId);

			int count=val.length;
			parcel.writeInt(count);
			for( int i=0; i<count; i++) {
				Parcelable item=val[i];
				if( item==null ) {
					parcel.writeInt(0);
				} else {
					writeParcelableValue(parcel, item, flags);
				}
			}
			fillSizeSlot(parcel, position);
		}
	}

	/**
	 * Same layout as writeParcelableArray, but items are always written with flags 0.
	 */
	public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int fieldId, List<T> val, boolean output) {
		if( val==null ) {
			if( output ) writeHeader(parcel, fieldId, 0);
		} else {
			int position=writeSizeSlot(parcel, fieldId);

			int count=val.size();
			parcel.writeInt(count);
			for( int i=0; i<count; i++) {
				Parcelable item=val.get(i);
				if( item==null ) {
					parcel.writeInt(0);
				} else {
					writeParcelableValue(parcel, item, 0);
				}
			}
			fillSizeSlot(parcel, position);
		}
	}

	/**
	 * Writes the marker header and a placeholder length of 0, returning the position right after
	 * the placeholder, where the payload begins.
	 */
	private static int writeSizeSlot(Parcel parcel, int fieldId) {
		int flag=NON_NULL | fieldId;
		parcel.writeInt(flag);
		parcel.writeInt(0);
		return parcel.dataPosition();
	}

	/**
	 * Fills the length slot with the bytes written since position, then restores the write
	 * position to the end. Example: a payload starting at 108 and ending at 140 stores 32 at
	 * offset 104.
	 */
	private static void fillSizeSlot(Parcel parcel, int position) {
		int size=parcel.dataPosition();
		parcel.setDataPosition(position-4);
		parcel.writeInt(size-position);
		parcel.setDataPosition(size);
	}

	/**
	 * Packs size into the upper 16 bits and the field id into the lower ones; for size 4 and id 3
	 * the int is 0x00040003. An id above 0xffff would spill into the size bits.
	 */
	private static void writeHeader(Parcel parcel, int fieldId, int size) {
		int flag=(size<<16) | fieldId;
		parcel.writeInt(flag);
	}

	/**
	 * Writes a placeholder 1, then the item, then overwrites the placeholder with the number of
	 * bytes the item wrote, so each present item is prefixed by its byte length.
	 */
	private static <T extends Parcelable> void writeParcelableValue(Parcel parcel, T item, int flag) {
		int position1=parcel.dataPosition();
		parcel.writeInt(1);
		int position2=parcel.dataPosition();
		
		item.writeToParcel(parcel, flag);
		
		int position3=parcel.dataPosition();
		parcel.setDataPosition(position1);
		parcel.writeInt(position3-position2);
		parcel.setDataPosition(position3);
	}
}
