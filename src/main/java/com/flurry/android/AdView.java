package com.flurry.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A view that displays a single ad: its image, a headline and its text.
 */
final class AdView
    extends RelativeLayout
{
    /**
     * Only a single view object is used from the passed callback here.
     */
    private AdCallback callback;
    private Ad ad;
    private int layoutMode;
    
    /**
     * Create and lay out the view for an ad.
     * @param context Application context.
     * @param callback Object kept alongside the ad.
     * @param ad The ad this layout is going to display.
     * @param layoutOptions Defines how this layout is formatted.
     * @param layoutMode The kind of layout to build.
     * @param oldSdk Whether the older text arrangement is used.
     */
    public AdView( Context context, AdCallback callback, Ad ad, AdLayoutOptions layoutOptions, int layoutMode, boolean oldSdk )
    {
        super( context );
        
        this.callback = callback;
        this.ad = ad;
        AdContent content = ad.content;
        this.layoutMode = layoutMode;
        
        // Mode 2 builds in the switch and mode 1 after it. Any other mode gets no child views
        // but is still made focusable.
        switch ( layoutMode ) {
            case 1:
                break;
            case 2:
                if ( oldSdk ) {
                    buildViews( context, layoutOptions, content, false );
                }
                else {
                    buildViews( context, layoutOptions, content, true );
                }
                
                this.setFocusable( true );
                return;
            default:
                this.setFocusable( true );
                return;
        }
        
        if ( oldSdk ) {
            buildViews( context, layoutOptions, content, false );
        }
        else {
            buildViews( context, layoutOptions, content, true );
        }
        
        this.setFocusable( true );
    }
    
    /**
     * Builds the child views of this layout.
     * @param context Application context.
     * @param layoutOptions Defines how this layout is formatted.
     * @param content The content of the ad.
     * @param isNewSdk Whether the bulleted headline arrangement is used.
     */
    private void buildViews( Context context, AdLayoutOptions layoutOptions, AdContent content, boolean isNewSdk )
    {
        setLayoutParams( new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
        ImageView imageView;
        TextView headline, body;
        AdStyle style = layoutOptions.style;
        
        /* setup the image view
         */
        imageView = new ImageView( context );
        // RelativeLayout rules below find siblings by id, so these ids must stay distinct within
        // this layout.
        imageView.setId( 1 );
        AdImage image = content.image;
        if ( image != null ) {
            byte[] data = image.data;
            // decodeByteArray returns null for data it cannot decode. The image view is then still
            // added below, but with no bitmap and no size set.
            Bitmap bmp = BitmapFactory.decodeByteArray( data, 0, data.length );
            if ( bmp == null ) {
                String error = "Ad with bad image: " + content.headline + ", data: " + data;
                Log.w( "FlurryAgent", error );
            }

            if ( bmp != null ) {
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                Bitmap output = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
                Canvas canvas = new Canvas( output );
             
                final int color = 0xff000000;
                final Paint paint = new Paint();
                final Rect rect = new Rect( 0, 0, width, height );
                final RectF rectf = new RectF( rect );
                final float roundPx = LayoutHelper.dipsToPixels( context, 8 );

                paint.setAntiAlias( true );
                // This clears the canvas to fully transparent, so the corners outside the rounded
                // rectangle stay see-through.
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor( color );
                // The opaque rounded rectangle must be drawn before the xfermode is set. SRC_IN
                // keeps source pixels only where this destination alpha exists, so this colour
                // itself never shows.
                canvas.drawRoundRect( rectf, roundPx, roundPx, paint );

                // keep only the part of the image inside the rounded rectangle
                paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );
                canvas.drawBitmap( bmp, rect, rect, paint );

                // Build.VERSION.SDK is a string. Only API levels above 4 get the shadow; older
                // ones show the plain rounded image.
                if ( Integer.parseInt( Build.VERSION.SDK ) > 4 ) {
                    // draw a blurred outer shadow around the rounded image
                    BlurMaskFilter blurFilter = new BlurMaskFilter( 3, BlurMaskFilter.Blur.OUTER );
                    Paint shadowPaint = new Paint();
                    shadowPaint.setMaskFilter( blurFilter );
                    int[] offsetXY = new int[2];
                    // offsetXY receives where the grown alpha bitmap sits relative to the
                    // original. For example, an offset of (-3, -3) means the image is drawn back
                    // at (3, 3) below.
                    Bitmap dest = output.extractAlpha( shadowPaint, offsetXY );
                    // extractAlpha returns an alpha-only bitmap. A Canvas needs a mutable bitmap,
                    // and ARGB_8888 is needed to hold the image's colours.
                    dest = dest.copy( Bitmap.Config.ARGB_8888, true );
                    Canvas canvas2 = new Canvas( dest );
                    canvas2.drawBitmap( output, -offsetXY[0], -offsetXY[1], null );
                    output = dest;
                }
                
                imageView.setImageBitmap( output );
                    
                LayoutHelper.setSize( context, imageView, LayoutHelper.dipsToPixels( context, style.imageWidth ), LayoutHelper.dipsToPixels( context, style.imageHeight ) );
                // FIT_XY stretches the bitmap to the view bounds and ignores its aspect ratio.
                imageView.setScaleType( ImageView.ScaleType.FIT_XY );
            }
        }

        /* setup background image
         */
        AdImage bgImage = callback.getImage( style.backgroundImageId );
        // When this is null, the view keeps its default background.
        if ( bgImage != null ) {
            byte[] data = bgImage.data;
            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            
            // Data that cannot be decoded also leaves the default background.
            if ( bmp != null ) {
                Drawable bgd;
                
                byte ninepatch[] = bmp.getNinePatchChunk();
                // getNinePatchChunk gives null for a plain image, which is not a chunk, so such images
                // fall back to a BitmapDrawable.
                if (NinePatch.isNinePatchChunk(ninepatch)) {
                    // The zero rect means the background adds no padding of its own.
                    bgd = new NinePatchDrawable(bmp, ninepatch, new Rect(0, 0, 0, 0), null);
                }
                else {
                    bgd = new BitmapDrawable(bmp);
                }
                
                setBackgroundDrawable( bgd );
            }
        }

        /* setup text views
         */
        headline = new TextView( context );
        // The old arrangement below renumbers the headline to 3 and the body to 4. This keeps both
        // apart from the image's id 1.
        headline.setId( 5 );
        headline.setPadding(0, 0, 0, 0);
        body = new TextView( context );
        body.setId( 3 );
        body.setPadding(0, 0, 0, 0);
        // The new arrangement shows a bulleted style.bulletText as the headline and content.headline
        // as the body. The old one shows content.headline over content.text.
        if ( isNewSdk ) {
            headline.setTextColor( style.bulletTextColor );
            headline.setTextSize( style.bulletTextSize );
            String bullet = "\u2022" + " ";
            headline.setText( bullet + style.bulletText );
            headline.setTypeface( Typeface.create( style.bulletFont, Typeface.NORMAL ) );

            body.setTextColor( style.headlineTextColor );
            body.setTextSize( style.headlineTextSize );
            body.setTypeface( Typeface.create( style.headlineFont, Typeface.NORMAL ) );
            body.setText( content.headline );
        }
        else {
            headline.setId( 3 );
            headline.setText( content.headline );
            headline.setTextColor( style.headlineTextColor );
            headline.setTextSize( style.headlineTextSize );
            headline.setTypeface( Typeface.create( style.headlineFont, Typeface.NORMAL ) );
            body.setId( 4 );
            body.setText( content.text );
            body.setTextColor( style.bodyTextColor );
            body.setTextSize( style.bodyTextSize );
            body.setTypeface( Typeface.create( style.bodyFont, Typeface.NORMAL ) );
        }

        // This replaces the FILL_PARENT params set at the start of the build.
        this.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        ImageView spacer = new ImageView( context );
        int freeWidth = 0;
        // Right margin is layoutWidth - 2*imageLeftMargin - imageWidth. For example, 300, 10 and 50
        // give 300 - 20 - 50 = 230.
        freeWidth += ( ( layoutOptions.style.layoutWidth << 0 ) - ( layoutOptions.style.imageLeftMargin << 1 ) );
        int rightMargin = freeWidth - layoutOptions.style.imageWidth;
        addView( spacer, rp );

        RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        rp1.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
        int leftMargin = layoutOptions.style.imageLeftMargin;
        int topMargin = layoutOptions.style.imageTopMargin;
        // Margins are left imageLeftMargin, top imageTopMargin and right rightMargin, in raw pixels.
        rp1.setMargins( leftMargin, topMargin, rightMargin, 0 );
        addView( imageView, rp1 );

        RelativeLayout.LayoutParams rp3 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        // The headline's top lines up with the image, to its right.
        rp3.addRule( RelativeLayout.ALIGN_TOP, imageView.getId() );
        rp3.addRule( RelativeLayout.RIGHT_OF, imageView.getId() );
        rp3.setMargins( 0, 0, 0, 0 );
        addView( headline, rp3 );

        RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        rp2.addRule( RelativeLayout.RIGHT_OF, imageView.getId() );
        rp2.addRule( RelativeLayout.BELOW, headline.getId() );
        // The -2 is in pixels and pulls the body up toward the headline.
        rp2.setMargins( 0, -2, 0, 0 );
        addView( body, rp2 );
    }
    
    /**
     * Get the ad associated with this layout.
     * @return The ad associated with this layout.
     */
    final Ad getAd()
    {
        return ad;
    }
    
    /**
     * Set the ad associated with this layout.
     * @param ad The ad to associate with this layout.
     */
    final void setAd( Ad ad )
    {
        this.ad = ad;
    }
}
