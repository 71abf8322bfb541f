package COM.sydaren.hi;

import java.util.EventListener;

/**
 * Hi Help Index listener interface.
 * Classes that need to receive requests to load a new URL
 * from Hi should implement this interface.
 * @see HiEvent
 */
public interface HiListener extends EventListener {
  /**
   * Called when a new URL is to be loaded.
   * @param event an {@link HiEvent} object containing the
   * URL name and target frame for the new URL.
   */
  public void displayPage(HiEvent event);
}
