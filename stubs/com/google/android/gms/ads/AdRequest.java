// Sostituto della richiesta di pubblicità del servizio esterno: non porta dati.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * Returns an empty request; the real builder carries its targeting settings into it.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
