/*
 * Holds one car's span on the 6x6 grid as start and end cells, with its orientation set by the
 * axis the span lies on. moveTo shifts the span while keeping its length and reports the tiles
 * moved along that axis. The serialized form is four integers joined by colons, checked on load
 * for bounds and a span of one or two cells.
 */
package br.com.cyvenor.valet2;

import android.text.TextUtils;

public class Car implements Serializable {
    private int mStartX;
    private int mStartY;
    private int mEndX;
    private int mEndY;

    private boolean mIsVertical;

    public Car() {
    }

    public Car(int startX, int startY, int endX, int endY) {
        mStartX = startX;
        mStartY = startY;
        mEndX = endX;
        mEndY = endY;
        mIsVertical = (startX == endX);
    }

    public int getStartX() {
        return mStartX;
    }

    public int getStartY() {
        return mStartY;
    }

    public int getEndX() {
        return mEndX;
    }

    public int getEndY() {
        return mEndY;
    }

    public boolean isHorizontal() {
        return !mIsVertical;
    }

    public boolean isVertical() {
        return mIsVertical;
    }

    public boolean isTruck() {
        // A gap of 2 between the ends means the car covers three cells.
        return (Math.abs(mStartX - mEndX) == 2) || (Math.abs(mStartY - mEndY) == 2);
    }

    /**
     * Moves the start to (x, y) and the end by the same offset, so length and orientation are
     * kept. Example: a horizontal car from (1,3) to (2,3) moved to (3,3) ends at (4,3) and returns
     * 2.
     */
    public int moveTo(int x, int y) {
        assert (x >= 0) && (x < 6) && (y >= 0) && (y < 6);

        int deltaX = x - mStartX;
        int deltaY = y - mStartY;

        mStartX = x;
        mStartY = y;
        mEndX += deltaX;
        mEndY += deltaY;

        return isVertical() ? Math.abs(deltaY) : Math.abs(deltaX);
    }

    @Override
    public String getSerializedState() {
        return String.format("%d:%d:%d:%d", mStartX, mStartY, mEndX, mEndY);
    }

    @Override
    public void loadSerializedState(String state) throws DeserializationError {
        String[] tokens = TextUtils.split(state, ":");
        if (tokens.length != 4)
            throw new DeserializationError();

        try {
            mStartX = Integer.parseInt(tokens[0]);
            mStartY = Integer.parseInt(tokens[1]);
            mEndX = Integer.parseInt(tokens[2]);
            mEndY = Integer.parseInt(tokens[3]);

            if ((mStartX < 0) || (mStartY < 0) || (mEndX >= 6) || (mEndY >= 6))
                throw new DeserializationError();

            int diffX = Math.abs(mEndX - mStartX);
            int diffY = Math.abs(mEndY - mStartY);
            // The span is accepted only when axis-aligned with ends one or two cells apart;
            // anything else falls through to the throw.
            if (diffX == 0) {
                mIsVertical = true;
                if ((diffY == 1) || (diffY == 2))
                    return;
            }
            else if (diffY == 0) {
                mIsVertical = false;
                if ((diffX == 1) || (diffX == 2))
                    return;
            }

            throw new DeserializationError();
        }
        catch (Exception e) {
            throw new DeserializationError(e);
        }
    }
}
