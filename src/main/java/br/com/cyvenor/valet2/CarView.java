/*
 * Builds the image view for one parked car. It picks a drawable from the car type, a random
 * variant and the world number, and looks up the ID by reflection on R.drawable. The image is
 * rotated when the car is horizontal, and non-VIP cars are also flipped 180 degrees at random.
 * getRect turns the car's tile span into pixel bounds on the board.
 */
package br.com.cyvenor.valet2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Random;

public class CarView extends ImageView {

	public static enum CarType {
		Normal, Truck, Vip
	};

	private static Random mRandom = new Random();

	private Car mCar;
	private CarType mType;

	public CarView(Context context, Car car, CarType type, int world) {
		super(context);

		mCar = car;
		mType = type;

		String prefix;

		switch (type) {
		case Normal:
			prefix = "car";
			break;

		case Truck:
			prefix = "truck";
			break;

		case Vip:
			prefix = "vip";
			break;

		default:
			assert false;
			return;
		}

		String imageName;
		if (type == CarType.Vip) {
			// VIP images have no variant number; world 2 gives "vip_w2".
			imageName = String.format("%s_w%d", prefix, world);
		} else {
			// Trucks choose between variants 0 and 1, other cars among 0 to 3, so a normal car in
			// world 1 might become "car3_w1".
			imageName = String.format(
					"%s%d_w%d",
					prefix,
					type == CarType.Truck ? mRandom.nextInt(2) : mRandom
							.nextInt(4), world);
		}

		int drawableId;
		try {
			// If no field matches the built name, the error is logged and the view is left without
			// an image.
			Field field = R.drawable.class.getField(imageName);
			drawableId = field.getInt(null);
		} catch (Exception e) {
			Log.e("Crazy Valet", "Failed to retrieve drawable ID.", e);
			return;
		}

		int degrees;
		if (type == CarType.Vip) {
			// VIP cars have predefined rotation
			degrees = 0;
		} else {
			// Non-VIP cars face either way at random: 0 or 180 degrees.
			degrees = mRandom.nextInt(2) * 180;
		}

		if (car.isHorizontal()) {
			// Horizontal cars end at 90 or 270 degrees, so only vertical cars left at 0 skip the
			// bitmap rotation.
			degrees += 90;
		}

		if (degrees == 0) {
			// no need to rotate image
			setImageResource(drawableId);
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					drawableId);
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, true);

			setImageBitmap(rotatedBitmap);
		}
	}

	public Rect getRect(int borderSize, int tileSize) {
		int x = borderSize + mCar.getStartX() * tileSize;
		int y = borderSize + mCar.getStartY() * tileSize;
		// The span is inclusive of both end tiles: start 1, end 2, tile 40 gives (1 + 1) * 40 = 80
		// pixels.
		int w = (1 + Math.abs(mCar.getEndX() - mCar.getStartX())) * tileSize;
		int h = (1 + Math.abs(mCar.getEndY() - mCar.getStartY())) * tileSize;

		return new Rect(x, y, x + w, y + h);
	}

	public Car getCar() {
		return mCar;
	}

	public CarType getType() {
		return mType;
	}
}
