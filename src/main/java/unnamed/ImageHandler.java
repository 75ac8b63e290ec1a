package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Base class for image handler.
 */
public abstract class ImageHandler
{
    /**
     * Image configuration
     */
    public ImageConfig config;


    public ImageHandler(ImageConfig imageConfig)
    {
        this.config = imageConfig;
    }

    /**
     * Render the graphics in this handler
     *
     * @param target The rendering target.
     * @throws IOException Rendering error.
     */
    public abstract void render(RenderTarget target) throws IOException;

    /**
     * Create a new frame buffer to be used to render an icon in this handler.
     * @return A new frame buffer.
     */
    public abstract BufferedImage createImage();

    /**
     * Returns the size to be fitted in the final icon image.
     * @return The size to be fitted in the final icon image.
     */
    public final int getFittedSize()
    {
        // When the width is exactly half the height, the width is used. Example: width 16, height
        // 32 gives 16, while width 32, height 32 gives 32.
        if (config.width == (config.height / 2))
        {
            return config.width;
        } else
        {
            return config.height;
        }
    }

    /**
     * Returns the width of this icon to be rendered on.
     * @return The width of this icon to be rendered on.
     */
    public final int getWidth()
    {
        return config.width;
    }

    /**
     * How many frames in this handler.
     * @return How many frames in this handler.
     */
    public final int getFrameCount()
    {
        return config.frames.count();
    }

    /**
     * Returns the string representation of this handler.
     * @return The string representation of this handler.
     */
    public String toString()
    {
        return this.getClass().toString();
    }
}
