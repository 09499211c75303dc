// Stand-in for the chart library: one data point (z1.e_2, an entry), a y value at an x index.
package z1;

public class e_2 {
    final float val;
    final int xIndex;

    public e_2(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
