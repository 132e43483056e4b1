/*
 * English resource table, loaded as the fallback when ResourceLoader finds no class for the
 * default Locale.
 */
package resource;

import java.util.ListResourceBundle;

public class Pub extends ListResourceBundle
{
    @Override
    protected Object[][] getContents()
    {
        return content;
    }

    /**
     * Each row is a key and value pair. The keys must match those in Pub_zh_CN, because a locale
     * bundle loaded by ResourceLoader has no parent to fall back to. fontStyles holds a String[],
     * so it has to be read with getObject or getStringArray, not getString. gridString holds the
     * positional placeholders {0} to {2}.
     */
    private final Object[][] content = new Object[][]  {
             {"defaultFont", "Dialog"}, {"defaultFontName", "Dialog"},
             {"defaultPageNoFormat", "&c/&t"}, {"cmdSureText", "Ok"},
             {"cmdCancelText", "Cancel"}, {"cmdCloseText", "Close"},
             {"cmdPrintText", "Print"}, {"cmdPageSetupText", "Page Layout"},
             {"open", "Open"}, {"save", "Save"}, {"saveAs", "Save As"},
             {"delete", "Delete"}, {"tip", "tip"}, {"objectName", "ID"},
             {"objectLocation", "Place"}, {"objectLayout", "Layout"},
             {"property", "Properties"},
             {"fontStyles", new String[]{"Plain", "Bold", "Italic"}},
             {"fontName", "Font Family"}, {"fontSize", "Font Size"},
             {"fontStyle", "Font Style"}, {"scale", "Scale"},
             {"scaleToolTip", "scale between 10% and 500%"},
             {"pixel", "Pixel"}, {"mm", "mm"}, {"in", "inch"},

             {"gridString",
             "Unit{0} Horizonal gap {1} Vertical gap {2}"},
             {"coordinateX", "X "},
             {"coordinateY", "Y "},
             {"objectWidth", "Width"}, {"objectHeight", "Height"}
    };
}
