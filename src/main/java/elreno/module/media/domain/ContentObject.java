package elreno.module.media.domain;

import com.melrera.fan360.BaseContent;
import com.melrera.fan360.ContentType;
import com.melrera.fan360.GalleryContent;
import com.melrera.fan360.StoryContent;
import com.melrera.fan360.VideoContent;

/**
 * Generic container object that holds just enough information to display content on a content feed.
 * Stores information about content generically for easy display in ListViews.</br>
 */
public class ContentObject
{
    // Private Members
    private BaseContent content;
    /**
     * type, imageId and name are copied from the content once, when the object is built, so later
     * changes to those fields on the content are not seen here.
     */
    private ContentType        type;
    private String             imageId;
    private String             name;


    // ////////////////////////////////////////////////////////////////////////////////////////////
    /** StoryContent ctor.
     * @param story The story content to be stored. Appropriate fields (thumbnail, etc.) are cached. */
    public ContentObject( StoryContent story )
    {
        content = story;
        type = story.type;
        imageId = story.imageId;
        name = story.name;
    }
    /** Gallery ctor.
     * @param gallery The gallery content to be stored. Appropriate fields (thumbnail, etc.) are cached. */
    public ContentObject( GalleryContent gallery )
    {
        content = gallery;
        type = gallery.type;
        imageId = gallery.imageId;
        name = gallery.name;

        // If there is no thumbnail specified, just use the first image.
        if( imageId == null || imageId.isEmpty() )
        {
            // photos must be non-null at this point. An empty list leaves imageId as the gallery
            // gave it, which is null or empty.
            if( !gallery.photos.isEmpty() )
            {
                imageId = gallery.photos.get( 0 ).photoId;
            }
        }
    }
    /** VideoContent ctor.
     * @param video The video content to be stored. Appropriate fields (thumbnail, etc.) are cached. */
    public ContentObject( VideoContent video )
    {
        content = video;
        type = video.type;
        imageId = video.imageId;
        name = video.name;
    }
    
    /**
     * Builds the wrapper for the subclass that matches content.type. It returns null when the type
     * is null or is anything other than GALLERY, STORY or VIDEO. Each cast assumes the object's
     * class agrees with its type field; if they differ, a ClassCastException is thrown here.
     */
    public static ContentObject createContentObject( BaseContent content )
    {
        if( content.type != null )
        {
            switch( content.type )
            {
                case GALLERY:
                    return new ContentObject( (GalleryContent) content );
                case STORY:
                    return new ContentObject( (StoryContent) content );
                case VIDEO:
                    return new ContentObject( (VideoContent) content );
            }
        }

        return null;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Accessors
    // ////////////////////////////////////////////////////////////////////////////////////////////

    public ContentType getContentType()
    {
        return type;
    }
    @SuppressWarnings ( "unchecked" )
    public <T extends BaseContent> T getContent()
    {
        // The caller chooses T. If it does not match the stored subclass, the ClassCastException
        // is thrown at the caller's assignment, not here.
        return (T) content;
    }
    public String getImageId()
    {
        return imageId;
    }
    public String getName()
    {
        return name;
    }
}
