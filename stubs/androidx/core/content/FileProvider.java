// Stands in for androidx.core.content.FileProvider: the two members MainActivity calls (provider roots, trailing slash).
package androidx.core.content;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.ProviderConfig;

public final class FileProvider {
    /**
     * The provider's configuration: its roots read from its paths resource (the provider's
     * android.support.FILE_PROVIDER_PATHS meta-data; the caller passes resourceId 0), each made canonical.
     */
    public static ProviderConfig getPathStrategy(Context context, String authority, int resourceId) {
        PackageManager packageManager = context.getPackageManager();
        XmlResourceParser in = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                .loadXmlMetaData(packageManager, "android.support.FILE_PROVIDER_PATHS");
        ProviderConfig config = new ProviderConfig(authority);
        try {
            for (int type; (type = in.next()) != XmlPullParser.END_DOCUMENT; ) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base = switch (in.getName()) {
                    case "files-path" -> context.getFilesDir();
                    case "cache-path" -> context.getCacheDir();
                    case "external-files-path" -> context.getExternalFilesDir(null);
                    // Only files-path, cache-path and external-files-path become roots here; other
                    // tags such as external-path, external-cache-path or root-path are skipped,
                    // whereas androidx's FileProvider maps them too.
                    default -> null;
                };
                if (base != null) {
                    String path = in.getAttributeValue(null, "path");
                    config.roots.put(in.getAttributeValue(null, "name"),
                            (path == null ? base : new File(base, path)).getCanonicalFile());
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
        }
        return config;
    }

    /** The path without a trailing slash. */
    public static String removeTrailingSlash(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
