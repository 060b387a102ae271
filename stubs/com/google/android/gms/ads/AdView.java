// Sostituto del banner pubblicitario esterno: caricato, mostra solo una scritta segnaposto.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView here, while the real AdView is a ViewGroup.
 */
public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Only sets placeholder text, whereas the real loadAd fetches an ad over the network.
     */
    public void loadAd(AdRequest request) {
        setText("Pubblicità");
    }
}
