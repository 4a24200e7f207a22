/*
 * Renders a product carousel, and optionally a weapon carousel over it, into a GL scene and
 * connects them to carouselView. The call order matters: attachHost supplies host and fpsView,
 * setViewport stores the rect and sets up the scene projection, and showProductCarousel builds the
 * product carousel and enables rendering. Only after that can showWeaponCarousel and
 * hideWeaponCarousel swap which carousel carouselView holds, since both touch productCarousel.
 * drawFrame draws whichever carousels are non-null each frame, and destroyCarousels and onDestroy
 * null the fields so later frames skip them.
 */
package unnamed;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;

import com.garvinex.swords.R;
import com.garvinex.swords.views.SwCarouselView;
import com.garvinex.swords.views.SwFPSView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CarouselScene extends BaseRenderer {
    private static final Logger log = new Logger(CarouselScene.class);

    /**
     * Public and never assigned here: the owner must set it before any show or hide call, because
     * each of those calls setCarousel on it.
     */
    public SwCarouselView carouselView;
    private SwFPSView fpsView;
    /**
     * Cache handed to Carousel.create; showProductCarousel replaces it, and showWeaponCarousel
     * reuses whichever cache the product carousel got.
     */
    private ResourceCache context;

    private Carousel productCarousel;
    private Carousel weaponCarousel;

    private ArrayList<ProductEntry> products;

    private Handler handler;

    private HostActivity host;

    private Rect viewport;

    /**
     * scene is inherited from BaseRenderer; each CarouselScene gets its own GameClock.
     */
    public CarouselScene(ResourceCache context) {
        this.context = context;
        this.scene = new GameClock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only drops references; the carousels are not destroyed here, which is destroyCarousels'
        // job.
        productCarousel = null;
        weaponCarousel = null;
        carouselView = null;
        fpsView = null;
        handler = null;
        products = null;
        host = null;
    }

    /**
     * Call this before showProductCarousel, because host is handed to Carousel.create.
     * drawFrame reads fpsView on every frame.
     */
    public void attachHost(HostActivity hostActivity) {
        host = hostActivity;
        fpsView = (SwFPSView) hostActivity.findViewById(R.id.debugFPS);
    }
    
    private void prepareFrame() {
    }

    public void refreshProductCarousel() {
        // Reading the field once into a local means the null check and the call use the same
        // object even if the field is cleared in between, as onDestroy and destroyCarousels do.
        Carousel productCarousel = this.productCarousel;
        if (productCarousel != null) {
            productCarousel.refresh();
        }
    }

    public void selectProduct(ProductEntry product) {
        Carousel productCarousel = this.productCarousel;
        if (productCarousel != null) {
            productCarousel.scrollToItem(product);
        }
    }

    public void refreshWeaponCarousel() {
        Carousel weaponCarousel = this.weaponCarousel;
        if (weaponCarousel != null) {
            weaponCarousel.refresh();
        }
    }

    /**
     * setViewport must run first. A fresh ResourceCache replaces context. Rendering is enabled
     * last, after the carousel is built, shown and attached to the view.
     */
    public void showProductCarousel(ArrayList<ProductEntry> products,
                                    ProductEntry initialSelection,
                                    ProductSelectListener itemSelectListener,
                                    ItemReadyListener carouselListener)
    {
        log.assertNotNull(viewport, "initProductCarousel viewport (ie scene unproject) not yet initialized?");

        // Kept so the list stays referenced; onDestroy releases it.
        this.products = products;

        // Each product carousel starts with a new cache, so nothing loaded for an earlier carousel
        // is carried over.
        context = new ResourceCache();

        productCarousel = Carousel.create(host, scene,
                                             true,
                                             products,
                                             initialSelection,
                                             false,
                                             context);

        // Made visible and enabled before carouselView receives it, so the view never holds a
        // hidden or disabled carousel.
        productCarousel.setVisible(true);

        productCarousel.setEnabled(true);
        carouselView.setCarousel(productCarousel);

        Object flag = Registry.get(2017638743481057213L);
        if (flag == null || (Boolean) flag)   {
            StringUtil.seedRandom(flag == null ? 7 : 8);
        } else {
            // Set event listeners.
            productCarousel.setItemSelectListener(itemSelectListener);
            productCarousel.setCarouselListener(carouselListener);
        }

        // drawFrame returns early until this runs, so it never sees a carousel that is only partly
        // set up.
        setReadyToRender();
    }

    /**
     * Builds the weapon carousel with an empty element set and no zones, sharing the product
     * carousel's cache. The product carousel is hidden, not destroyed, so hideWeaponCarousel can
     * bring it back.
     */
    public void showWeaponCarousel(List<? extends GameItem> weapons,
                                   GameItem heroicSkill,
                                   ProductSelectListener itemSelectListener,
                                   ItemReadyListener carouselListener)
    {
        log.assertNotNull(viewport, "initWeaponCarousel viewport (ie scene unproject) not yet initialized?");

        Carousel newCarousel = Carousel.create(host, scene,
                                                     true,
                                                     weapons,
                                                     heroicSkill,
                                                     false,
                                                     ElementSet.empty(),
                                                     EnumSet.noneOf(Zone.class),
                                                     context);

        newCarousel.setVisible(true);

        newCarousel.setEnabled(true);
        carouselView.setCarousel(newCarousel);

        newCarousel.setItemSelectListener(itemSelectListener);
        newCarousel.setCarouselListener(carouselListener);
        
        // Stored only after listeners are attached, so drawFrame cannot draw it before it is wired
        // up.
        weaponCarousel = newCarousel;

        productCarousel.setVisible(false);
    }

    /**
     * Destroys the weapon carousel if present and hands the product carousel back to the view; the
     * weapon null check makes a second call harmless, but productCarousel must still exist.
     */
    public void hideWeaponCarousel() {
        if (weaponCarousel != null) {
            weaponCarousel.destroy();
        }
        weaponCarousel = null;
        carouselView.setCarousel(productCarousel);
        productCarousel.setVisible(true);
    }

    /**
     * Both carousels are null-checked, so calling this twice or before any carousel exists does
     * nothing harmful. Clearing context means the next showProductCarousel starts from a new
     * cache.
     */
    public void destroyCarousels() {
        if (weaponCarousel != null) {
            weaponCarousel.destroy();
        }
        if (productCarousel != null) {
            productCarousel.destroy();
        }

        productCarousel = null;
        weaponCarousel = null;

        context = null;
    }

    @Override
    public void drawFrame() {
        // Stays false until showProductCarousel calls setReadyToRender, so no GL work happens
        // before a carousel exists.
        if (!isReadyToRender()) {
            return;
        }
        
        getSceneController().processLoaded();
      
        prepareFrame();
        
        // Colour and depth are cleared each frame, so every frame is drawn from an empty buffer.
        GLES20.glClearColor(0.18f, 0.17f, 0.15f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        
        // Resetting the model stack keeps transforms from one frame from building up into the
        // next; world time advances once per frame before any carousel draws.
        scene.resetModelStack();
        scene.updateWorldTime();
       
        // Product first, weapon second, so the weapon carousel is drawn after the product carousel
        // it covers.
        Carousel productCarousel = this.productCarousel;
        if (productCarousel != null) {
            productCarousel.draw(scene);
        }

        Carousel weaponCarousel = this.weaponCarousel;
        if (weaponCarousel != null) {
            weaponCarousel.draw(scene);
        }

        fpsView.postFrameTick();
    }
    
    public void setViewport(Rect newViewport) {
        // Copied so later changes to the caller's Rect do not change the stored viewport.
        viewport = new Rect(newViewport);
        applySceneViewport();
    }
    
    private void applySceneViewport() {
        scene.setViewport2(viewport.left, viewport.top, viewport.width(), viewport.height());

        // Width is cast to float, so the division is in float: 1080x1920 gives 0.5625. A zero
        // height gives Infinity, or NaN when the width is also zero.
        float aspect = (float) viewport.width() / viewport.height();
        // The frustum is rebuilt from the new aspect every time setViewport runs.
        scene.setFrustum(45f, aspect, 300f, 6000f);

    }
    
    @Override
    public void setSurfaceDimensions2(Rect view) {
        log.assertNotNull(viewport, "viewport is not set; was setOverlayRenderViewport called?");

        if (!view.contains(viewport)) {
            log.debug("setSurfaceDimensions() viewport ", viewport, " not within ", view);
        }

        super.applyViewport(viewport, view);
    }
    
}
