/*
 * A fragment that shows a composed photo over a GL-rendered sky stage and, depending on its mode,
 * lets the user swipe through the lighting of a day, drag a horizon line, crop, or outline.
 * initViews builds the GL view and a LoadTaskGroup that holds a bitmap task and a stage task. Once
 * the GL surface exists, a sky location is selected and createStage adds texture loading and sky
 * landscape selection. When the group finishes, loadTaskListener attaches the stage on the
 * renderer thread and finishes loading on the main handler. Horizon edits go from the photo view
 * into the landscape manifest (updateHorizonFromView) and into the stage (applyHorizonPosition),
 * and the close and back paths choose between the view model's onAccept and onCancel.
 */
package valdero.preview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.LightingColorFilter;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import androidx.core.view.ViewCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rs.lib.mp.Analytics;
import rs.lib.mp.RunnableTask;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.GlStage;
import rs.lib.mp.locale.Translations;
import rs.lib.mp.task.LoadTaskGroup;
import rs.lib.mp.task.ManualTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;
import rs.lib.mp.time.MomentUtil;

import kit.android.AndroidHost;
import rs.lib.mp.ErrorReporter;
import kit.android.debug.Check;
import kit.android.thread.AndroidThreadController;
import rs.lib.mp.thread.ThreadController;

import app.weather.App;

import app.valdero.PreviewGlView;
import app.valdero.graphics.PhotoComposer;
import app.valdero.loader.HorizonLevelLoader;
import rs.lib.mp.Log;
import app.valdero.ui.util.ViewUtil;
import valdero.viewmodel.Screen;

import yo.app.R;
import yo.host.Host;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.YoStageLandscapeSelectTask;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeManifest;
import yo.lib.gl.stage.landscape.LandscapeViewManifest;
import yo.lib.gl.stage.landscape.SkyLandscape;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.mp.model.location.Location;
import yo.lib.mp.model.location.LocationManager;
import yo.lib.mp.model.location.moment.MomentModel;
import yo.valdero.core.PhotoData;
import yo.valdero.ui.view.PreviewPhotoView;

/**
 * Abstract screen whose subclasses can hook onSave and afterPhotoDataLoaded. It receives
 * horizon-drag and resize callbacks from PreviewPhotoView, which it registers for only in horizon
 * mode.
 */
public abstract class PreviewFragment extends BasePreviewFragment implements PreviewPhotoView.HorizonLevelListener, PreviewPhotoView.ResizeListener {

    /**
     * Composed preview photo. onPreviewReady recycles a replaced bitmap only after the new one is
     * on the view, and this bitmap's width sets pixelsPerHour.
     */
    private Bitmap bitmap;
    private View splashView;
    private float localHour = -1.0F;

    /**
     * True while the HorizonLevelLoader runs. It keeps glOnPreloadFinish and onPreviewReady from
     * hiding the splash early, leaving that to onLoadFinished.
     */
    private boolean loadingHorizon;

    // 1 = preview, 2 = horizon level, 3 = crop, 4 = outline
    private int mode = 1;

    private View container;
    private GestureDetector gestureDetector;

    /* Finished once the preview bitmap is set */
    private ManualTask bitmapTask;

    /**
     * Bitmap width divided by 24, so one bitmap width of scrolling equals a full day. For a 2400
     * px bitmap this is 100 px per hour.
     */
    private float pixelsPerHour;

    private YoStage stage;

    private PreviewGlView glView;

    /**
     * Set in onPhotoDataLoaded for modes 2 and 4. When positive, it wins over every other menu
     * choice in onCreateOptionsMenu.
     */
    private int menuResId;

    /**
     * Attached to the container only in modes 1 and 4, together with gestureDetector, so the
     * detector is set whenever this runs.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return gestureDetector.onTouchEvent(motionEvent);
        }
    };

    /**
     * Turns horizontal scrolling into a change of time of day. onDown must return true, or
     * GestureDetector drops the rest of the gesture and onScroll never fires.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){


        // LightingColorFilter multiplies each photo channel by the ambient colour and adds
        // nothing, so the photo darkens or tints with the sky light.
        private void applyColorFilter(int color) {
            LightingColorFilter colorFilter = new LightingColorFilter(color, 0);
            previewView.setColorFilter(colorFilter);

        }

        // Runs on the stage thread. It pushes localHour into the moment and applies the moment
        // model before the context, so the ambient light reflects the new hour. The view filter is
        // then posted to the UI thread, and skipped when the fragment has no activity.
        private void updateLighting() {
            LandscapeContext context = stage.getContext();
            MomentModel model = context.momentModel;
            context.moment.setLocalRealHour(localHour);
            model.apply();
            context.apply();

            int color = context.light.getAmbientLightColor();
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> applyColorFilter(color));
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            hideGuide();

            // With pixelsPerHour 100, a 50 px drag to the right gives distanceX of -50, which adds
            // 0.5 hours.
            float hours = -distanceX/ pixelsPerHour;
            localHour += hours;
            // Wraps into [0, 24) even for negative values, because Java's % keeps the sign.
            // Starting from -1 with +0.5 gives -0.5, then ((-0.5 % 24) + 24) % 24 = 23.5.
            localHour = ((localHour % 24) + 24) % 24;

            // Lighting is recomputed on the stage's own thread rather than the touch thread.
            stage.getThreadController().post(() -> updateLighting());

            return true;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }
    };

    protected PreviewFragment(String uid) {
        super(uid);
    }

    /**
     * Writes the level into the default view manifest, then invalidates and re-applies the
     * landscape info and the landscape so the stage picks up the new horizon. applyHorizonPosition
     * makes sure it runs on the stage thread.
     */
    private void applyHorizonLevel(Landscape landscape, int horizonLevel) {
        LandscapeViewManifest view = landscape.info.getManifest().getDefaultView();
        view.setHorizonLevel(horizonLevel);
        landscape.info.invalidateAll();
        landscape.info.apply();
        landscape.apply();
    }

    /**
     * Returns -1 when the mode has no horizon position.
     */
    private int computeHorizonPosition() {
        // In preview mode the stored horizonLevel argument, which defaults to the bitmap height
        // (the photo's bottom edge), is mapped through the photo matrix into view coordinates. In
        // horizon mode the draggable thumb's position is used directly.
        float y = -1;
        if (mode == 1) {
            horizonPoint[0] = 0;
            horizonPoint[1] = getArguments().getInt("horizonLevel", bitmap.getHeight());
            previewView.getPhotoMatrix().mapPoints(horizonPoint);
            y = horizonPoint[1];
        } else if (mode == 2) {
            y = previewView.getThumbVerticalPosition();
        }
        // The float view coordinate is truncated toward zero.
        return (int) y;
    }

    /**
     * Runs on the renderer thread after the whole load group finishes. Modes 1 and 3 finish
     * loading at once; other modes wait until a bitmap exists and no horizon detection is running.
     * Otherwise onPreviewReady or onLoadFinished hides the splash later. finishLoading is posted
     * through the handler to leave the renderer thread.
     */
    private void glOnPreloadFinish() {
        Log.debug(logTag, "glOnPreloadFinish");
        attachStage();
        if (mode == 1 || mode == 3 || (bitmap != null && !loadingHorizon)) {
            handler.post(this::finishLoading);
        }
    }

    private void initViews(View root) {
        // Reset so that updateSkyHorizon ignores horizon changes until attachStage has added the
        // stage.
        stageLoaded = false;
        splashView = root.findViewById(R.id.splash);

        Log.debug(logTag, "init: mode=%d", mode);

        Context context = getContext().getApplicationContext();

        if (AndroidHost.getInstance() == null) {
            AndroidHost.init(context);
        }

        // Collects bitmapTask, stageTask and later the texture loader. Its finish triggers
        // loadTaskListener.
        LoadTaskGroup group = new LoadTaskGroup();

        LocationManager locationManager = Host.geti().getModel().getLocationManager();
        location = locationManager;

        glView = new PreviewGlView(context);

        // The sky location and stage are only created after the GL surface exists, through
        // surfaceListener.
        glView.onSurfaceCreated.add(surfaceListener);

        ViewGroup frameLayout = root.findViewById(R.id.main_content);

        if (mode == 3) {
            // In crop mode the GL content is inset 5 mm on the left, right and top. The bottom
            // margin leaves room for the button height plus one content margin above and one below
            // it.
            int insetPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5, root.getContext().getResources().getDisplayMetrics());
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            lp.leftMargin = insetPx;
            lp.rightMargin = insetPx;
            lp.topMargin = insetPx;
            lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.blue_button_heght) + 2 * getResources().getDimensionPixelSize(R.dimen.base_content_margin);
            frameLayout.setLayoutParams(lp);
        }

        if (frameLayout != null) frameLayout.addView(glView);

        // Stays unfinished until finishPreview calls finishLoadTask, so the group cannot finish
        // before the stage is ready.
        stageTask = new ManualTask();
        group.add(stageTask);

        container = root.findViewById(R.id.container);
        previewView = root.findViewById(R.id.preview_view);
        // On API 29 and up, the system gesture insets are handed to the preview view. onStart
        // re-requests insets so this listener runs again.
        if (Build.VERSION.SDK_INT >= 29) {
            container.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    Insets inset = insets.getSystemGestureInsets();
                    if (previewView != null) previewView.setInsets(inset);
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        // Started at once and finished by onPreviewReady. When mode 1 already has a bitmap from
        // setPreviewBitmap, it completes during this call.
        bitmapTask = new ManualTask();
        bitmapTask.setName("bitmapLoadTask");
        group.add(bitmapTask);
        bitmapTask.start();

        if (mode == 1 && bitmap != null) {
            onPreviewReady(bitmap);
        }

        // The swipe modes get gesture handling, and the card view's bottom margin is zeroed.
        if (mode == 1 || mode == 4) {
            gestureDetector = new GestureDetector(context, gestureListener);
            container.setOnTouchListener(touchListener);
            ViewGroup cardView = root.findViewById(R.id.card_view);
            ViewGroup.LayoutParams lp = cardView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) lp;
                p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, 0);
                cardView.setLayoutParams(p);
            }
        }
        loadTasks = group;
        group.onFinishCallback = loadTaskListener;
        // Started only after all initial tasks are added. createStage later adds the texture
        // loader through loadTasks.
        group.start();

        actionButton = (Button) root.findViewById(R.id.button);
        int buttonVisibility = View.GONE;
        // The bottom button shows only in horizon mode. Crop mode swaps actionButton for one
        // inside its own layout in onCreateView.
        if (mode == 2) {
            buttonVisibility = View.VISIBLE;
        }
        actionButton.setVisibility(buttonVisibility);
        actionButton.setOnClickListener(v -> onButtonClick(v));
    }

    /**
     * Without a bitmap (outside crop mode) there is nothing to show, so cancel is reported to the
     * view model, unless the fragment is already detached.
     */
    private void finishLoading() {
        hideProgress();

        if (bitmap != null || mode == 3) {
            ViewUtil.hide(splashView);
        } else if (!isDetached()) getViewModel().onCancel();
    }

    /**
     * A new landscape that wants sky goes on to the next screen; anything else accepts and closes
     * here.
     */
    private void onButtonClick(View view) {
        if (getPhotoData() == null) return;
        LandscapeViewManifest defaultView = getPhotoData().landscapeInfo.getManifest().getDefaultView();
        boolean wantSky = getPhotoData().isNewLandscape() && defaultView.wantSky();
        if (!wantSky) {
            acceptChanges();
        } else {
            goForward();
        }
    }

    private void applyHorizonLevelOnGl(Landscape landscape, int horizonLevel) {
        applyHorizonLevel(landscape, horizonLevel);
    }

    /**
     * Returns Unit-typed null so the method fits Kotlin function signatures.
     */
    private Unit finishLoadTask() {
        stageTask.done();

        return null;
    }

    private void onStageUpdate(Event e) {
        updateStageBounds();
    }

    private void onCropButtonClick(View view) {
        if (getPhotoData() == null) return;
        acceptChanges();
    }

    private void showSwipeHint() {
        showGuide(guideSection, Translations.get("Swipe the screen to see weather changes over time"));
    }

    /**
     * Does nothing when the mode has no horizon position. The landscape is read before posting,
     * and the update runs inline when already on the stage thread.
     */
    private void applyHorizonPosition() {
        int y = computeHorizonPosition();

        if (y < 0) return;
        Landscape landscape = stage.getLandscape();
        if (!stage.getThreadController().isCurrentThread()) {
            stage.getThreadController().post(() -> applyHorizonLevelOnGl(landscape, y));
        } else {
            applyHorizonLevel(landscape, y);
        }
    }

    /**
     * Keeps the preview stage the same size as the renderer's root stage. It skips a zero width
     * because the root has no size yet; the onSizeChange listener calls it again later.
     */
    private void updateStageBounds() {
        GlStage root = glView.renderer.stage;
        if (root.getWidth() == 0) {
            return;
        }
        stage.setBounds(0, 0, root.getWidth(), root.getHeight());
    }

    private void createStage() {
        MomentModel momentModel;
        // Each stage gets its own moment model for the sky location. onDestroyView disposes it.
        this.momentModel = momentModel = new MomentModel(skyLocation, "Preview moment model");
        // In horizon mode the moment is pinned to the day model's today time offset by the start
        // of the current local day, rather than left at its default.
        if (mode == 2) {
            long localTime = momentModel.day.getToday().getTime();
            long dayStart = MomentUtil.dayStart(MomentUtil.localNow(momentModel.moment.getTimeZone()));
            long moment = localTime + dayStart;
            momentModel.moment.setLocalTime(moment);
            momentModel.moment.apply();
        }

        stage = new YoStage(glView.renderer, momentModel, null);

        LoadTaskGroup loader = App.getCurrent().getTexturesRepo().createLoadTask(glView.renderer);
        // The sky landscape loads once the textures that it draws with are loaded, as the
        // wallpaper's landscape does; the stage is ready when it shows.
        YoStageLandscapeSelectTask skyTask = new YoStageLandscapeSelectTask(stage, SkyLandscape.ID);
        loader.onFinishCallback = e -> skyTask.start();
        skyTask.onFinishCallback = e -> AndroidHost.getInstance().mainThreadController.post(new StageReadyCallback(this));
        // The texture loader joins the shared group, so the group's finish also waits for
        // textures.
        loadTasks.add(loader);
    }

    /**
     * A null argument keeps the current bitmap but still finishes bitmapTask and recomputes
     * pixelsPerHour; crop mode relies on this. The previous bitmap is recycled only after the new
     * one is set on the view.
     */
    public void onPreviewReady(Bitmap bitmap) {
        Log.info(logTag, "onPreviewReady");

        Bitmap oldBitmap = null;
        if (this.bitmap != null && this.bitmap != bitmap) {
            oldBitmap = this.bitmap;
        }

        if (bitmap != null) {
            this.bitmap = bitmap;
            previewView.setPhoto(bitmap);
        }
        if (this.bitmap != null) pixelsPerHour = this.bitmap.getWidth()/24.0f;

        // Guards against finishing the task twice when previews arrive more than once.
        if (!bitmapTask.isFinished()) {
            bitmapTask.done();
        }

        if (oldBitmap != null) oldBitmap.recycle();

        if (mode == 2) {
            previewView.setHorizonLevelListener(this);
            final PhotoData photoData = getPhotoData();
            LandscapeViewManifest view = photoData.landscapeInfo.getManifest().getDefaultView();
            int levelRaw = view.getHorizonLevel();

            boolean isSet = view.isHorizonLevelSet();
            // Manifest levels are in full-resolution units and the view works in photo units. A
            // stored level of 1200 with scale 2 becomes 600.
            float level = (float) levelRaw /(float) photoData.scale;
            if (!isSet) {
                // With no saved level, the line starts at half the photo height (integer division:
                // 1081 becomes 540). It is marked changed so this default is written back.
                level = photoData.photo.getHeight() / 2;
                previewView.setHorizonLevelChanged(true);
            }

            previewView.setHorizonLevel(level);

            previewView.setResizeListener(this);
            if (!isSet) {
                loadingHorizon = true;
                // Automatic detection runs only when no level was saved. Loader id 10 ties
                // initLoader to destroyLoader below.
                getLoaderManager().initLoader(10, null, new LoaderManager.LoaderCallbacks<Object>() {
                    @Override
                    public Loader<Object> onCreateLoader(int id, Bundle args) {
                        showProgress();

                        HorizonLevelLoader loader = new HorizonLevelLoader(getActivity());
                        loader.setSource(getPhotoHolder().getValue());
                        return loader;
                    }

                    @Override
                    public void onLoadFinished(Loader<Object> loader, Object report) {
                        Log.info(logTag, "onLoadFinished: ");
                        final PhotoData photoData = getPhotoData();
                        LandscapeViewManifest view = photoData.landscapeInfo.getManifest().getDefaultView();
                        int levelRaw = view.getHorizonLevel();

                        // The level is re-read from the manifest rather than from the report, then
                        // converted by scale as above.
                        float level = (float) levelRaw /(float) photoData.scale;
                        previewView.setHorizonLevel(level);
                        updateSkyHorizon();
                        // Destroying the loader stops LoaderManager from delivering this result
                        // again when the fragment is re-created.
                        getLoaderManager().destroyLoader(loader.getId());
                        loadingHorizon = false;
                        // If the stage is not attached yet, glOnPreloadFinish will finish loading
                        // instead, since loadingHorizon is now false.
                        if (stageAttached) {
                            hideProgress();
                            ViewUtil.hide(splashView);
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<Object> loader) {

                    }
                });
            }
            // Covers the case where the stage was attached before the bitmap arrived and
            // glOnPreloadFinish therefore skipped finishLoading; a running horizon loader hides
            // them itself in onLoadFinished.
            if (stageAttached && !loadingHorizon) {
                hideProgress();
                ViewUtil.hide(splashView);
            }
        }

    }

    /**
     * Must be called before onCreateView, because initViews and onCreateView branch on it; any
     * value other than 1 to 4 makes onCreateView throw.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected String getTitle() {
        if (mode == 2) {
            return Translations.get("Horizon Level");
        }
        if (mode == 3) {
            return Translations.get("Pan and Crop");
        }
        if (mode == 4) {
            if (getPhotoData().isNewLandscape()) {
                return Translations.get("Outline");
            } else {
                return Translations.get("Edit Landscape");
            }
        }
        return Translations.get("Preview");
    }

    private ViewGroup guideSection;
    private PreviewPhotoView previewView;
    private CropController cropController;

    private Button actionButton;

    /**
     * Set by attachStage. Until then, updateSkyHorizon only logs.
     */
    private boolean stageLoaded;

    /**
     * Each hop checks destroyed, because the view can be torn down between posts. It copies the
     * managed location into skyLocation, selects it on the main thread, and builds the stage in
     * the selection callback.
     */
    private EventListener<Event> surfaceListener = new EventListener<Event>() {

        @Override
        public void onEvent(Event event) {
            Log.debug(logTag, "onEvent: onSurfaceCreated");
            if (destroyed) return;

            skyLocation = new Location(location, "valdeRoPreview");
            AndroidHost.getInstance().mainThreadController.post(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    if (destroyed) return null;
                    skyLocation.select("2640729", new RunnableTask() {
                        @Override
                        public void run() {
                            if (destroyed) return;
                            createStage();
                        }
                    });
                    return null;
                }
            });
        }
    };

    /**
     * Moves onto the renderer thread, attaches the stage, then pushes the current horizon to it.
     */
    private Task.Callback loadTaskListener = new Task.Callback() {
        private void handleFinish() {
            glOnPreloadFinish();
            updateSkyHorizon();
        }

        @Override
        public void onFinish(TaskEvent e) {
            if (destroyed) return;
            glView.renderer.getThreadController().post(()->handleFinish());
        }
    };

    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();

    private EventListener<Event> stageListener = event -> onStageUpdate(event);

    private LocationManager location;
    private Location skyLocation;
    private ManualTask stageTask;
    private LoadTaskGroup loadTasks;
    private MomentModel momentModel;

    /**
     * Reused two-element buffer for Matrix.mapPoints, holding x then y.
     */
    private float[] horizonPoint = new float[2];

    /**
     * Set in onDestroyView and cleared in onCreateView. Asynchronous callbacks use it to bail out.
     */
    private boolean destroyed;

    private ViewGroup cropViewContainer;

    /**
     * Set in attachStage. onDestroyView uses it to know the size listener must be removed, and the
     * horizon loader uses it to know it may hide the splash.
     */
    private boolean stageAttached = false;

    /**
     * Only stores the bitmap. initViews shows it when the mode is preview.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Without photo data the answer is true.
     */
    @Override
    public boolean wantsSky() {
       PhotoData data = getPhotoData();
        boolean wantSky = true;
        if (data != null) {
            LandscapeViewManifest view = data.landscapeInfo.getManifest().getDefaultView();
            wantSky = view.wantSky();
        }
        return wantSky;
    }

    @Override
    protected boolean isDoneEnabled() {
        // Preview mode enables Done only once the photo is loaded; other modes defer to the base
        // class.
        if (mode != 1) return super.isDoneEnabled();
        return isPhotoLoaded();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mode == 3) {
            cropController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Menu priority: menuResId if set, then the crop controller's menu in crop mode, else an empty
     * menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        if (menuResId > 0) {
            inflater.inflate(menuResId, menu);
        } else if (mode == 3) {
            int resId = cropController.getMenuResId();
            if (resId > 0) {
                inflater.inflate(resId, menu);
            }
        } else {
            inflater.inflate(R.menu.sky_eraser_empty_menu, menu);
        }
    }

    /**
     * initViews runs before the mode branch so actionButton exists. Crop mode then rebinds it to
     * the crop layout's button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.preview_layout, container, false);
        destroyed = false;

        initViews(root);

        if (mode == 2) {
            if (getOptions().trackEvents) Analytics.logEvent("dse_horizon_level", null);
            guideSection = (ViewGroup) root.findViewById(R.id.guide_section);
        } else if (mode == 1) {
            if (getOptions().trackEvents) Analytics.logEvent("dse_preview", null);
            guideSection = (ViewGroup) root.findViewById(R.id.preview_guide_section);
        } else if (mode == 4) {
            cropViewContainer = root.findViewById(R.id.crop_view_container);
            inflater.inflate(R.layout.blur_configuration_layout, cropViewContainer, true);
        } else if (mode == 3) {
            if (getOptions().trackEvents) Analytics.logEvent("dse_crop", null);
            cropViewContainer = root.findViewById(R.id.crop_view_container);
            inflater.inflate(R.layout.cut_frame_fragment, cropViewContainer, true);

            cropController = new CropController(this);
            cropController.setEnabled(false);
            cropController.attach(cropViewContainer);

            guideSection = (ViewGroup) root.findViewById(R.id.preview_guide_section);

            actionButton = (Button) cropViewContainer.findViewById(R.id.button);
            actionButton.setOnClickListener(v -> onCropButtonClick(v));
        } else {
            throw new IllegalArgumentException("Unexpected mode " + mode);
        }

        afterCreateView();

        return root;
    }

    /**
     * destroyed is set first so pending callbacks stop. Teardown then removes the GL view,
     * disposes its thread controller, detaches the size listener if it was added, and disposes the
     * stage, moment model and sky location before releasing the GL view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        destroyed = true;
        if (cropController != null) {
            cropController.onDestroyView();
        }
        if (glView == null) {
            return;
        }

        ViewGroup parent = (ViewGroup) glView.getParent();
        parent.removeView(glView);

        ThreadController threadController = (AndroidThreadController) glView.renderer.getThreadController();
        if (threadController != null) {
            threadController.dispose(true);
        }

        if (stage != null) {
            if (stageAttached) {
                glView.renderer.stage.onSizeChange.remove(stageListener);
            }
            stage.dispose();
            stage = null;
        }

        if (momentModel != null) {
            momentModel.dispose();
            momentModel = null;
        }

        if (skyLocation != null) {
            skyLocation.dispose();
            skyLocation = null;
        }

        glView.release();

        glView = null;
    }

    /**
     * Writes the new level to the manifest, applying it only when action is true, and then moves
     * the stage's sky horizon.
     */
    @Override
    public void onHorizonLevelChanged(float y, boolean action) {
        updateHorizonFromView(action);
        updateSkyHorizon();
    }

    /**
     * The photo rect changed, so the sky horizon, guide position and drag limit are recomputed
     * from it.
     */
    @Override
    public void onResize() {
        updateSkyHorizon();
        positionGuide();
        updateHorizonThreshold();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;
        if (item.getItemId() == R.id.forward) {
            goForward();
        } else if (item.getItemId() == R.id.accept) {
            acceptChanges();
        } else {
            done = false;
        }
        return done;
    }

    @Override
    public void onStart() {
        super.onStart();
        View view = previewView;
        if (view != null && Build.VERSION.SDK_INT >= 29) {
            view.requestApplyInsets();
        }
    }

    @Override
    public void onStop() {
        // Saves the dragged level into the manifest and applies it, even when the user leaves
        // without pressing a button.
        if (mode == 2 && getPhotoData() != null) {
            // make sure horizon is applied to model
            updateHorizonFromView(true);
            LandscapeViewManifest view = getPhotoData().landscapeInfo.getManifest().getDefaultView();
            Log.debug(logTag, "onStop: level=%d", view.getHorizonLevel());
        }
        super.onStop();
    }

    /**
     * Per mode: horizon mode composes the photo, shows the guide and picks Accept or Next. Outline
     * mode picks a menu. Preview mode composes only if no bitmap exists yet. Crop mode prepares
     * the crop controller. The menu is then rebuilt so menuResId takes effect.
     */
    @Override
    public void onPhotoDataLoaded(PhotoData data) {
        super.onPhotoDataLoaded(data);
        Log.debug(logTag, "onPhotoDataLoaded");
        if (mode == 2 && data != null) {
            Bitmap bmp = PhotoComposer.compose(data.landscapeInfo, data.photo, data.mask);

            onPreviewReady(bmp);

            showGuide(guideSection, Translations.get("Set horizon level"));
            positionGuide();
            updateHorizonThreshold();

            LandscapeViewManifest view = getPhotoData().landscapeInfo.getManifest().getDefaultView();

            boolean wantSky = getPhotoData().isNewLandscape() && view.wantSky();
            if (!wantSky) {
                actionButton.setText(Translations.getAcceptLabel());
                menuResId = R.menu.sky_eraser_accept;
            } else {
                actionButton.setText(Translations.get("Next"));
                menuResId = R.menu.sky_eraser_forward;
            }

        } else if (mode == 4) {
            if (data.isNewLandscape()) {
                menuResId = R.menu.sky_eraser_forward;
            } else {
                menuResId = R.menu.sky_eraser_accept;
            }
        } else if (mode == 1 && isPhotoLoaded()) {
            if (bitmap == null && data.photo != null && data.mask != null) {
                Bitmap bmp = PhotoComposer.compose(data.landscapeInfo, data.photo, data.mask);
                onPreviewReady(bmp);
            }
        } else if (mode == 3 && data != null) {
            boolean needOnPreviewReady = bitmap == null && data.photo != null && data.mask != null;
            boolean wantSky = data.landscapeInfo.getManifest().getDefaultView().wantSky();
            // Crop needs setup either when there is no bitmap yet and both photo and mask exist,
            // or when no sky is wanted and a photo exists.
            needOnPreviewReady = (!wantSky && data.photo != null) || needOnPreviewReady;

            if (needOnPreviewReady) {
                Check.notNull(glView, "myGlView null");
                if (glView == null) {
                    ErrorReporter.report(String.format("myGlView null. mode=%s, destroyed=%b", mode,
                            destroyed
                    ));
                    return;
                }
                int backgroundVisibily = View.VISIBLE;
                // With no sky wanted, the GL background is hidden but keeps its layout space.
                if (!wantSky) {
                    backgroundVisibily = View.INVISIBLE;
                }
                glView.setVisibility(backgroundVisibily);
                // In crop mode the hour scale comes from the crop container width, because the
                // null preview below leaves the bitmap unchanged.
                pixelsPerHour = cropViewContainer.getWidth() / 24.0f;
                onPreviewReady(null);
                Bitmap blurred = PhotoComposer.compose(data.landscapeInfo, data.photo, data.mask);
                cropController.setPhoto(data, blurred);
                cropController.setEditable(true);
                cropController.setOverlayVisible(true);
                actionButton.setText(Translations.getAcceptLabel());

            }

        }
        getActivity().invalidateOptionsMenu();
        afterPhotoDataLoaded();
    }

    private void updateHorizonFromView(boolean action) {
        if (getPhotoData() != null) {
            PhotoData data = getPhotoData();
            LandscapeInfo info = data.landscapeInfo;
            LandscapeViewManifest view = info.getManifest().getDefaultView();
            // The inverse of the load conversion: 600 view units at scale 2 store 1200, with the
            // cast truncating fractions.
            int horizonLevel = (int) (data.scale * previewView.getHorizonLevel());
            view.setHorizonLevel(horizonLevel);
            if (action) {
                info.invalidateAll();
                info.apply();
            }
        }
    }

    /**
     * Saves first when allowed, then reports which screen is finished. Preview mode only saves.
     */
    private void goForward() {
        if (canSave()) onSave();

        if (mode == 2) {
            getViewModel().moveForward(Screen.HORIZON_LEVEL);
        } else if (mode == 3) {
            cropController.applyCrop();
            getViewModel().moveForward(Screen.CROP);
        } else if (mode == 4){
            getViewModel().moveForward(Screen.OUTLINE);
        }
    }

    protected void onSave() {
    }

    protected void afterPhotoDataLoaded() {

    }

    /**
     * Crop is applied before saving. accepted makes onClose report accept in crop mode.
     */
    private void acceptChanges() {
        if (cropController != null) {
            cropController.applyCrop();
        }
        if (canSave()) onSave();

        accepted = true;
        close(false);
    }

    private void updateSkyHorizon() {
        if (stageLoaded) {
            applyHorizonPosition();
        }
        else {
            Log.debug(logTag, "updateSkyHorizon: stage NOT loaded yet");
        }
    }

    private void scheduleSwipeHint() {
        handler.post(() -> showSwipeHint());
    }

    /**
     * Runs on the renderer thread. The horizon is applied before the stage joins the root, then
     * bounds are sized and tracked. stageLoaded is set only afterwards, and the swipe hint is
     * posted to the main thread.
     */
    private void attachStage() {
        stageAttached = true;
        GlStage root = glView.renderer.stage;
        applyHorizonPosition();
        root.addChild(stage);
        updateStageBounds();
        root.onSizeChange.add(stageListener);

        stageLoaded = true;
        if (mode == 1) {
            scheduleSwipeHint();
        }
    }

    private void positionGuide() {
        RectF photoRect = previewView.getPhotoRect();

        // measure(0, 0) uses UNSPECIFIED specs to get the guide's natural height before layout.
        guideSection.measure(0, 0);
        float height = guideSection.getMeasuredHeight();

        // If the guide fits above the photo, its bottom is placed two margins above the photo top.
        // For example, top 300, height 100 and margin 16 give a translation of 168. Otherwise it
        // stays at 0.
        if (height < photoRect.top) {
            int inset = getResources().getDimensionPixelSize(R.dimen.base_content_margin);
            ViewCompat.setTranslationY(guideSection, photoRect.top - height - inset * 2);
        } else {
            ViewCompat.setTranslationY(guideSection, 0);
        }

    }

    /**
     * Updates maximum y of horizon level on the photo view so that horizon widget does not
     * overlay Guide View
     */
    private void updateHorizonThreshold() {
        int height = guideSection.getMeasuredHeight();
        int offset = getResources().getDimensionPixelSize(R.dimen.base_content_margin);

        // With the numbers above, the threshold is 168 + 16 + 100 = 284 px.
        previewView.setMaxHorizonThreshold((int) (ViewCompat.getTranslationY(guideSection) + offset + height));
    }

    /**
     * Recycles the bitmap and drops the crop controller so both are released once.
     */
    @Override
    public void releaseResources() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (previewView != null) {
            previewView.release();
        }
        if (cropController != null) {
            cropController.release();
            cropController = null;
        }
    }

    @Override
    protected void onClose() {
        // Crop mode accepts only when confirmed or explicitly accepted. Other modes accept unless
        // a back press set forceNoSky.
        if (mode == 3) {
            if (isConfirmed() || accepted) {
                getViewModel().onAccept();
            } else {
                getViewModel().onCancel();
            }
        } else {
            if (forceNoSky) {
                getViewModel().onCancel();
            } else {
                getViewModel().onAccept();
            }
        }

        super.onClose();
    }

    @Override
    public boolean onBackPressed() {
        boolean result;
        // The base class gets the first chance to consume back.
        if (super.onBackPressed()) {
            result = true;
        } else {
            PhotoData data = getPhotoData();

            // Outline mode saves a modified landscape and closes.
            if (mode == 4 && isModified() && canSave()) {
                onSave();
                close(true);
                result = true;
            } else if (mode == 3) {
                // A modified crop is applied and saved if possible. Otherwise a new landscape is
                // reset to want sky with an empty name, and false lets default back handling run.
                if (isModified()) {
                    cropController.applyCrop();
                    if (canSave()){
                        onSave();
                        close(true);
                        return true;
                    }
                }

                if (data != null && getPhotoData().isNewLandscape()) {
                    LandscapeManifest manifest = data.landscapeInfo.getManifest();
                    LandscapeViewManifest view = manifest.getDefaultView();
                    view.setWantSky(true);
                    manifest.setName("");
                }
                result = false;
            } else if (data != null && !getPhotoData().isNewLandscape() && previewView.isChanged() && isModified()) {
                forceNoSky = true;
                close(true);
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    private boolean forceNoSky;


    private boolean accepted;

    @Override
    public boolean canSave() {
        // In crop mode, saving depends only on the crop controller having changes.
        if (mode == 3) {
            return cropController.hasChanges();
        }
        return super.canSave();
    }

    /**
     * Finishes stageTask, which lets the load group complete and triggers loadTaskListener.
     */
    public Unit finishPreview() {
        finishLoadTask();
        return null;
    }
}
