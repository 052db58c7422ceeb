/*
 * Animates Point values by interpolating x, y, w, h and alpha linearly and independently between
 * the start and end points.
 */
package com.talrolix.sdk.view;

import android.animation.TypeEvaluator;

//自定义评估器
public class PointEvaluator implements TypeEvaluator {

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        // The evaluator is raw, so both values must be Point instances or these casts throw
        // ClassCastException.
        Point startPoint = (Point) startValue;
        Point endPoint = (Point) endValue;
        // Example: fraction 0.25 from x 0 to x 200 gives 50; fractions outside 0 to 1 extrapolate
        // past the ends.
        float x = startPoint.getX() + (endPoint.getX() - startPoint.getX()) * fraction;
        float y = startPoint.getY() + (endPoint.getY() - startPoint.getY()) * fraction;
        float w = startPoint.getW() + (endPoint.getW() - startPoint.getW()) * fraction;
        float h = startPoint.getH() + (endPoint.getH() - startPoint.getH()) * fraction;
        float alpha = startPoint.getAlpha() + (endPoint.getAlpha() - startPoint.getAlpha()) * fraction;

        Point point = new Point(x, y, w, h, alpha);

        return point;
    }
}
