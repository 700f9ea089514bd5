package com.dalvofen.pas.util;

/**
*
* Gradually generates colors by moving from first to last in
* the number of steps provided.
*
*/
public class ColorIterator {

    private int firstColor;
    private int lastColor;
    private int steps;
    private int currentStep;

    public ColorIterator(int firstcolor, int lastcolor, int colors) {
        this.firstColor=firstcolor;
        this.lastColor=lastcolor;
        // With colors of 5, steps is 4 and successive calls give per256 values of 0, 64, 128, 192
        // and 256; the last is lastColor. colors must be at least 2 for more than one call.
        this.steps=colors-1;
        this.currentStep=-1;
    }

    /**
     * Get the next color.
     */
    public int next() {
        currentStep++;
        if (currentStep==0) return firstColor;
        return ColorUtil.moveTo(firstColor,lastColor,256*currentStep/steps);
    }

}
