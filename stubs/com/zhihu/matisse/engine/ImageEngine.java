/*
 * Stand-in for engine.ImageEngine of Matisse (com.zhihu.matisse), which is not served.
 */
package com.zhihu.matisse.engine;

/**
 * What Matisse's own grid loads thumbnails with. The Matisse stand-in opens the system picker, which
 * shows the images itself, so a SelectionCreator keeps the engine but calls nothing on it.
 */
public interface ImageEngine {
}
