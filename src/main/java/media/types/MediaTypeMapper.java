/*
 * Translates a paper type's localized display name into a media type keyword, using a table built
 * once from string resources when the mapper is constructed. The constructor resolves each display
 * name through the given Context, so the lookup keys follow the locale in effect at that moment.
 * toMediaType then does a single map lookup and returns null for any name not in the table.
 */
package media.types;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.res.StringIds;

public class MediaTypeMapper {

    private final Context context;

    /**
     * Keys are display strings and values are media keywords, kept in insertion order by the
     * LinkedHashMap. If two resources resolve to the same display text, the later put replaces the
     * value while the key keeps its first position.
     */
    private final HashMap<String, String> mediaTypes;

    public MediaTypeMapper(Context context) {
        this.context = context;

        // Double-brace initialization: an anonymous LinkedHashMap subclass whose instance
        // initializer block runs the puts below, reading the constructor's context parameter.
        mediaTypes = new LinkedHashMap<String, String>() {
            {
                // Keywords ending in b pair with the resource IDs prefixed with B. Each has a
                // matching plain entry below, but not every plain entry has a B counterpart;
                // Thick5 and Special4 to Special6 have none.
                put(context.getString(StringIds.BStationery), "custom-media-type-ttec-stationeryb");
                put(context.getString(StringIds.BRecycle), "custom-media-type-ttec-recycleb");
                put(context.getString(StringIds.BThick), "custom-media-type-ttec-thickb");
                put(context.getString(StringIds.BThick1), "custom-media-type-ttec-thick1b");
                put(context.getString(StringIds.BThick2), "custom-media-type-ttec-thick2b");
                put(context.getString(StringIds.BThick3), "custom-media-type-ttec-thick3b");
                put(context.getString(StringIds.BThick4), "custom-media-type-ttec-thick4b");
                put(context.getString(StringIds.BSpecial1), "custom-media-type-ttec-special1b");
                put(context.getString(StringIds.BSpecial2), "custom-media-type-ttec-special2b");
                put(context.getString(StringIds.BSpecial3), "custom-media-type-ttec-special3b");
                put(context.getString(StringIds.BThin), "custom-media-type-ttec-thinb");
                put(context.getString(StringIds.BEnvelope), "custom-media-type-ttec-envelopeb");
                // A few keywords, such as stationery, transparency, envelope and envelope1, carry
                // no custom prefix, unlike the rest of the table.
                put(context.getString(StringIds.Stationery), "stationery");
                put(context.getString(StringIds.Recycle), "custom-media-type-ttec-recycle");
                put(context.getString(StringIds.Thick), "custom-media-type-ttec-thick");
                put(context.getString(StringIds.Thick1), "custom-media-type-ttec-thick1");
                put(context.getString(StringIds.Thick2), "custom-media-type-ttec-thick2");
                put(context.getString(StringIds.Thick3), "custom-media-type-ttec-thick3");
                put(context.getString(StringIds.Thick4), "custom-media-type-ttec-thick4");
                put(context.getString(StringIds.Thick5), "custom-media-type-ttec-thick5");
                put(context.getString(StringIds.Special1), "custom-media-type-ttec-special1");
                put(context.getString(StringIds.Special2), "custom-media-type-ttec-special2");
                put(context.getString(StringIds.Special3), "custom-media-type-ttec-special3");
                put(context.getString(StringIds.Special4), "custom-media-type-ttec-special4");
                put(context.getString(StringIds.Special5), "custom-media-type-ttec-special5");
                put(context.getString(StringIds.Special6), "custom-media-type-ttec-special6");
                put(context.getString(StringIds.Transparency), "transparency");
                put(context.getString(StringIds.Plain1), "custom-media-type-ttec-plain1");
                put(context.getString(StringIds.Plain2), "custom-media-type-ttec-plain2");
                put(context.getString(StringIds.Thin), "custom-media-type-ttec-thin");
                put(context.getString(StringIds.Envelope), "envelope");
                put(context.getString(StringIds.Envelope1), "envelope1");
                put(context.getString(StringIds.Envelope2), "custom-media-type-ttec-envelope2");
                put(context.getString(StringIds.Envelope3), "custom-media-type-ttec-envelope3");
                put(context.getString(StringIds.Envelope4), "custom-media-type-ttec-envelope4");
                // The ten UserType entries map, in order, to the numbered keywords usertype1
                // through usertype10.
                put(context.getString(StringIds.UserType1), "custom-media-type-ttec-usertype1");
                put(context.getString(StringIds.UserType2), "custom-media-type-ttec-usertype2");
                put(context.getString(StringIds.UserType3), "custom-media-type-ttec-usertype3");
                put(context.getString(StringIds.UserType4), "custom-media-type-ttec-usertype4");
                put(context.getString(StringIds.UserType5), "custom-media-type-ttec-usertype5");
                put(context.getString(StringIds.UserType6), "custom-media-type-ttec-usertype6");
                put(context.getString(StringIds.UserType7), "custom-media-type-ttec-usertype7");
                put(context.getString(StringIds.UserType8), "custom-media-type-ttec-usertype8");
                put(context.getString(StringIds.UserType9), "custom-media-type-ttec-usertype9");
                put(context.getString(StringIds.UserType10), "custom-media-type-ttec-usertype10");
            }
        };
    }

    /**
     * Exact, case-sensitive match on the display string; a null or unknown paperType yields null,
     * so callers must handle a missing mapping.
     */
    public String toMediaType(String paperType) {
        return mediaTypes.get(paperType);
    }
}
