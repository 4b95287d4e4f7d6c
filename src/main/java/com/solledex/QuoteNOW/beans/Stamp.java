/*
 * Represents one collected stamp from a SOAP service together with the animation shown when it is
 * gained. The constructor builds that animation once; clear and clearAnimation reset the data and
 * the played flag without rebuilding it, and loadFromSoapObject fills the identifier and dates.
 */
package com.solledex.QuoteNOW.beans;

import android.graphics.Color;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.solledex.QuoteNOW.AppConfig;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Stamp 
{
    public String stampId = null;
    public Date collectionDate = null;
    public Date activationDate = null;
    public Date expirationDate = null;

    public Animation animationGain = null;
    public Animation animationUsed = null;

    public Boolean isAnimationPlayed = false;

    public Stamp()
    {
        // true makes the child animations share the set's interpolator.
        AnimationSet s = new AnimationSet(true);

        // Slides in from one parent width to the left of its place to its place, with no vertical
        // movement.
        Animation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        translate.setDuration(3000);
        s.addAnimation(translate);

        // Two full turns, 0 to 720 degrees, around the view's own centre, over the same 3000 ms as
        // the slide, so both finish together.
        Animation rotate = new RotateAnimation(0, 2*360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        s.addAnimation(rotate);


        stampId = "";
        collectionDate = null;
        activationDate = null;
        expirationDate = null;

        animationGain = s;
        isAnimationPlayed = false;
    }

    /**
     * Resets the data and the played flag but keeps animationGain as built.
     */
    public void clear()
    {
        stampId = "";
        collectionDate = null;
        activationDate = null;
        expirationDate = null;
        isAnimationPlayed = false;
    }

    /**
     * Only the played flag is reset; the id and dates are kept.
     */
    public void clearAnimation()
    {
        isAnimationPlayed = false;
    }

    /**
     * Exact SoapPrimitive gives its text; any other value, null included, gives defaultValue.
     */
    public String getPropertyValue(SoapObject soapObject, String propertyName, String defaultValue)
    {
        String result = defaultValue;

        Object propertyObject = soapObject.getPropertySafely(propertyName);
        if (propertyObject != null && propertyObject.getClass() == SoapPrimitive.class)
        {
            result = propertyObject.toString();
        }

        return result;
    }

    /**
     * Null unless a non-empty SoapPrimitive, which is parsed by AppConfig's XML date parser.
     */
    public Date getPropertyDateTimeValue(SoapObject soapObject, String propertyName)
    {
        Date result = null;

        Object propertyObject = soapObject.getPropertySafely(propertyName);
        if (propertyObject != null && propertyObject.getClass() == SoapPrimitive.class)
        {
            String strDateTime = propertyObject.toString();
            if (strDateTime != null && strDateTime.length() > 0)
            {
                result = AppConfig.getInstance().parseXmlDateTime(strDateTime);
            }
        }

        return result;
    }

    /**
     * '#' is prefixed to 6- or 8-character hex, e.g. "0000FF" to opaque blue; other lengths or a
     * logged parse error keep defaultValue.
     */
    public int getPropertyColorValue(SoapObject soapObject, String propertyName, int defaultValue)
    {
        int result = defaultValue;

        Object propertyObject = soapObject.getPropertySafely(propertyName);
        if (propertyObject != null && propertyObject.getClass() == SoapPrimitive.class)
        {
            String colorString = propertyObject.toString();
            if (colorString.length() == 6 || colorString.length() == 8)
            {
                try
                {
                    result = Color.parseColor("#" + colorString);
                }
                catch (Exception ex)
                {
                    Log.e("Invalid Color String", colorString);
                }
            }
        }

        return result;
    }

    /**
     * Sets the id and the collection and expiry dates only; activationDate keeps its previous
     * value, null after construction or clear.
     */
    public Stamp loadFromSoapObject(SoapObject soapObject)
    {
        stampId = getPropertyValue(soapObject, "Stamp_ID", "");
        collectionDate = getPropertyDateTimeValue(soapObject, "Collect_Date");
        expirationDate = getPropertyDateTimeValue(soapObject, "Expiry_Date");

        return this;
    }
}
