/*
 * Holds a rectangle as four public float edges and can be written to and read from an Android
 * Parcel. writeToParcel and readFromParcel both use the order left, top, right, bottom, and the
 * two must stay in step. equals and hashCode compare the bit patterns of the same four fields, so
 * equal viewports hash alike.
 */
package ideal.view.TimeLine;

import android.os.Parcel;
import android.os.Parcelable;

public class Viewport implements Parcelable {

	public float left;

	public float top;

	public float right;

	public float bottom;

	public Viewport() {

	}

	/**
	 * There is no ordering check, so this is negative when right is less than left.
	 */
	public final float getWidth() {
		return right - left;
	}

	/**
	 * Lets the Parcelable framework rebuild a Viewport by reading the four floats back in the
	 * order they were written.
	 */
	public static final Creator<Viewport> CREATOR = new Creator<Viewport>() {

		@Override
		public Viewport[] newArray(int size) {
			return new Viewport[size];
		}

		@Override
		public Viewport createFromParcel(Parcel parcel) {
			Viewport viewport = new Viewport();
			viewport.readFromParcel(parcel);
			return viewport;
		}
	};

	public void readFromParcel(Parcel parcel) {
		left = parcel.readFloat();
		top = parcel.readFloat();
		right = parcel.readFloat();
		bottom = parcel.readFloat();
	}

	@Override
	public int describeContents() {
		// Returns 0 because the four floats carry no file descriptors.
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Viewport other = (Viewport) obj;
		// Comparing floatToIntBits makes NaN equal to NaN and 0.0 differ from -0.0, which == would
		// not do.
		if (Float.floatToIntBits(bottom) != Float.floatToIntBits(other.bottom)) {
			return false;
		}
		if (Float.floatToIntBits(left) != Float.floatToIntBits(other.left)) {
			return false;
		}
		if (Float.floatToIntBits(right) != Float.floatToIntBits(other.right)) {
			return false;
		}
		if (Float.floatToIntBits(top) != Float.floatToIntBits(other.top)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(bottom);
		result = prime * result + Float.floatToIntBits(left);
		result = prime * result + Float.floatToIntBits(right);
		result = prime * result + Float.floatToIntBits(top);
		return result;
	}

	@Override
	public String toString() {
		return "Viewport [left=" + left + ", top=" + top + ", right=" + right
				+ ", bottom=" + bottom + "]";
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeFloat(left);
		parcel.writeFloat(top);
		parcel.writeFloat(right);
		parcel.writeFloat(bottom);
	}

}
