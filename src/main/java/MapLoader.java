import java.io.InputStream;

/**
 * Map Loader
 * 
 * Loads map data from resource files
 */
public final class MapLoader
{
    /**
     * Read first set of maps
     * 
     * @param levelIndex Map index
     * @return Map data string
     */
    public final String readMap(int levelIndex)
    {
        // Index 0 reads "/map/1".
        String path = "/map/" + String.valueOf(levelIndex + 1);
        return readResource(path);
    }
    
    /**
     * Read second set of maps (numbered from 16)
     * 
     * @param levelIndex Map index
     * @return Map data string
     */
    public final String readSecondMap(int levelIndex)
    {
        // Index 0 reads "/map/16", so readMap(15) reads the same file as readSecondMap(0).
        String path = "/map/" + String.valueOf(levelIndex + 16);
        return readResource(path);
    }
    
    /**
     * Read resource file into string
     * 
     * @param path Resource file path
     * @return String contents of resource file
     */
    private String readResource(String path)
    {
        InputStream is = this.getClass().getResourceAsStream(path);
        StringBuffer buffer = new StringBuffer();
        
        try
        {
            // Read all bytes from resource
            int value;
            while ((value = is.read()) != -1)
            {
                // Each byte becomes one char with no charset decoding. A missing resource makes
                // read fail, and null is returned.
                buffer.append((char) value);
            }
            
            return buffer.toString();
        }
        catch (Exception e)
        {
            // Return null on error
            return null;
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (Exception e)
            {
            }
        }
    }
}
