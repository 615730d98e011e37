/*
 * Registry of map entries described in the app's resource arrays, filled once when the class is
 * first loaded. A static block reads three parallel string arrays (files, titles and descriptions)
 * through the App instance. It adds one MapInfo per file to an ordered list and to an id-keyed
 * map, with the entry's position as its id.
 */
package app.model;

import com.mivalix.trainsity.hongkong.R;
import com.mivalix.trainsity.hongkong.common.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapRegistry {
    /**
     * Created before the collections below, but it touches them only in addMap, which is called
     * from the static block that runs after they are set. Moving that block above the field
     * initializers would make addMap hit null collections.
     */
    public static final MapRegistry instance = new MapRegistry();
    private static List<MapInfo> maps = new ArrayList<>();
    private static Map<String, MapInfo> mapsById = new HashMap<>();

    static {
        // App.Companion.getInstance() must already be usable the first time this class is touched.
        String[] svgFiles = App.Companion.getInstance().getResources().getStringArray(R.array.list_maps);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(svgFiles, "App.instance.getResource\u2026gArray(R.array.list_maps)");

        String[] titles = App.Companion.getInstance().getResources().getStringArray(R.array.list_map_title);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(titles, "App.instance.getResource\u2026y(R.array.list_map_title)");

        String[] descs = App.Companion.getInstance().getResources().getStringArray(R.array.list_map_desc);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(descs, "App.instance.getResource\u2026ay(R.array.list_map_desc)");

        int i = 0;
        // The loop length comes from svgFiles, so titles and descs need at least that many entries
        // or an ArrayIndexOutOfBoundsException is thrown, and any extra entries are ignored. Ids
        // are positions as strings, so three files give ids 0, 1 and 2.
        for (int count = svgFiles.length; i < count; ++i) {
            String index = String.valueOf(i);
            String title = titles[i];
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(title, "titles[i]");
            String svgFile = svgFiles[i];
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(svgFile, "maps[i]");
            String desc = descs[i];
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(desc, "descs[i]");
            instance.addMap(new MapInfo(index, title, svgFile, desc));
        }
    }

    private final void addMap(MapInfo map) {
        maps.add(map);
        mapsById.put(map.getId(), map);
    }

    /**
     * Both getters return the live collections rather than copies, so changes made by callers
     * alter the registry.
     */
    public final List<MapInfo> getMaps() {
        return maps;
    }

    public final Map<String, MapInfo> getMapsById() {
        return mapsById;
    }

    private MapRegistry() {
    }

    public static final class MapInfo {
        private String id;

        private String name;

        private String svgFile;

        private String description;

        /**
         * All four values must be non-null. toString returns the name, which holds the title from
         * the resource array.
         */
        public MapInfo(String id, String name, String svgFile, String description) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(svgFile, "svgFile");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(description, "description");
            this.id = id;
            this.name = name;
            this.svgFile = svgFile;
            this.description = description;
        }

        public final String getId() {
            return this.id;
        }

        public final String getSvgFile() {
            return this.svgFile;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
