// Stand-in for org.prevayler.PrevalentSystem of Prevayler 1.x (not served by any registry):
// only the marker interface the project uses (conversation.bocache).
package org.prevayler;

import java.io.Serializable;

/**
 * A system whose state is kept by replaying serialized commands.
 */
public interface PrevalentSystem extends Serializable {
}
