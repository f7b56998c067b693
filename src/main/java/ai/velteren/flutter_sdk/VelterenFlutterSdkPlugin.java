/*
 * Bridges a Flutter method channel to the health monitor SDK on Android, holding one manager and
 * one session at a time. Dart must call healthMonitorManagerInit before createSession, and
 * createSession before start, stop, getSessionState or terminateSession. The session reports back
 * through this object, which is registered as its state, alert, image and vital-sign listener.
 * Those callbacks are forwarded to the session event channel, while camera frames and session
 * states are posted to the UI thread into a shared camera view model that the registered platform
 * view factory renders.
 */
package ai.velteren.flutter_sdk;

import ai.velteren.flutter_sdk.camera.VelterenCameraViewFactory;
import ai.velteren.flutter_sdk.camera.VelterenCameraViewModel;
import ai.velteren.flutter_sdk.camera.VelterenImageData;
import ai.velteren.flutter_sdk.events.HealthManagerEventChannel;
import ai.velteren.flutter_sdk.events.SessionEventChannel;
import ai.velteren.hrv.BuildConfig;
import ai.velteren.hrv.HealthMonitorManager;
import ai.velteren.hrv.api.HealthMonitorException;
import ai.velteren.hrv.api.HealthMonitorSession;
import ai.velteren.hrv.api.HealthMonitorSession.SessionState;
import ai.velteren.hrv.api.HealthMonitorSession.StateListener;
import ai.velteren.hrv.api.LicenseData;
import ai.velteren.hrv.api.v4.Gender;
import ai.velteren.hrv.api.v4.SubjectDemographic;
import ai.velteren.hrv.api.v4.alerts.ErrorData;
import ai.velteren.hrv.api.v4.alerts.WarningData;
import ai.velteren.hrv.api.v4.imagedata.ImageData;
import ai.velteren.hrv.api.v4.listeners.AlertsListener;
import ai.velteren.hrv.api.v4.listeners.ImageListener;
import ai.velteren.hrv.api.v4.listeners.VitalSignsListener;
import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;
import ai.velteren.hrv.imagemanipulation.DeviceOrientation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.Locale;

public class VelterenFlutterSdkPlugin implements FlutterPlugin, ActivityAware, MethodCallHandler, StateListener, AlertsListener, ImageListener, VitalSignsListener {

  /**
   * Dart's MethodChannel must use this exact name for its calls to reach onMethodCall.
   */
  public static final String NAME = "plugins.velteren.ai/plugin";

  private MethodChannel methodChannel;
  private SessionEventChannel sessionEventChannel;
  private HealthManagerEventChannel healthManagerEventChannel;

  /**
   * Created once and then reused, because initCameraComponents runs on both engine attach and
   * activity attach and must not replace the factory already handed to the platform view registry.
   */
  private VelterenCameraViewFactory cameraViewFactory;
  /**
   * Set to null on activity detach, which turns pushImage and pushSessionState into no-ops until a
   * later attach recreates it.
   */
  private VelterenCameraViewModel cameraViewModel;


  private Activity activity;
  private HealthMonitorManager healthMonitorManager;
  private HealthMonitorSession healthMonitorSession;
  /**
   * Holds the "face" or "finger" string sent by Dart; besides choosing the builder, "face" makes
   * pushImage mirror frames.
   */
  private String sessionType;

  /**
   * When true, onImage emits ROI validity in every session state instead of only while MEASURING.
   */
  private boolean detectionAlwaysOn;

  /**
   * Last state seen by onStateChange; read by pushImage and onImage, and null before the first
   * state callback.
   */
  private SessionState sessionState;

  private DeviceOrientation deviceOrientation;

  /**
   * Unregisters this listener and resets per-session fields so the next createSession starts from
   * defaults; runs on every createSession failure and after a terminate that returns normally.
   */
  private void clearSession() {
    if (healthMonitorSession != null) {
      healthMonitorSession.removeStateListener(this);
    }

    healthMonitorSession = null;
    sessionType = null;
    detectionAlwaysOn = false;
    deviceOrientation = null;
  }

  private void pushImage(ImageData imageData) {
    // Frames still queued when the session terminated are dropped, so the view stays transparent.
    if (cameraViewModel != null && sessionState != SessionState.TERMINATED) {
      // Only face sessions are mirrored; "finger" and a null type both give false.
      boolean mirror = "face".equals(sessionType);
      VelterenImageData velterenImageData = new VelterenImageData(imageData, mirror);
      cameraViewModel.setImageData(velterenImageData);
    }
  }

  private void pushSessionState(SessionState state) {
    if (cameraViewModel != null) {
      cameraViewModel.setSessionState(state);
    }
  }

  @Nullable
  private DeviceOrientation toDeviceOrientation(Integer value) {
    try {
      // Maps Dart's integer to the enum by ordinal, so Dart's numbering must follow the
      // declaration order of DeviceOrientation: 1 picks the second constant, while null or an
      // out-of-range value such as -1 gives null.
      return DeviceOrientation.values()[value];
    } catch (IndexOutOfBoundsException | NullPointerException ex) {
      return null;
    }
  }

  @NonNull
  private SubjectDemographic buildSubjectDemographic(MethodCall call) {
    Integer genderValue = call.argument("subjectGender");
    Gender gender;
    try {
      // Same ordinal mapping as toDeviceOrientation: a missing or out-of-range value yields a null
      // gender instead of an error.
      gender = Gender.values()[genderValue];
    } catch (IndexOutOfBoundsException | NullPointerException ex) {
      gender = null;
    }
    // Dart must send age and weight as doubles or omit them (giving null); an integer value makes
    // the implicit cast throw, which createSession reports as UNSPECIFIED.
    Double age = call.argument("subjectAge");
    Double weight = call.argument("subjectWeight");

    return new SubjectDemographic(gender, age, weight);
  }

  private void postToUiThread(Runnable runnable) {
    // Without an attached activity the runnable is dropped, not queued, so frames and states
    // arriving while detached never reach the view.
    if(activity != null) {
      activity.runOnUiThread(runnable);
    }
  }

  private void initCameraComponents() {
    if(cameraViewFactory == null) {
      cameraViewFactory = new VelterenCameraViewFactory();
    }

    if(cameraViewModel == null) {
      cameraViewModel = new VelterenCameraViewModel();
    }

    // Rebinds on every call, so after an activity reattach the factory hands out views bound to
    // the current model instance.
    cameraViewFactory.initViewModel(cameraViewModel);
  }

  /**
   * Reads the type, processingTime and detectionAlwaysOn arguments, builds a session through the
   * matching builder with this object as every listener, and answers success with null; any
   * failure reports an error and clears the fields written so far.
   */
  public void createSession(@NonNull MethodCall call, @NonNull Result result) {
    if (healthMonitorManager == null) {
      result.error("UNSPECIFIED", "Health manager has not been initialized", null);
      return;
    }

    sessionType = call.argument("type");
    Integer processingTime = call.argument("processingTime");
    Boolean detectionAlwaysOnFlag = call.argument("detectionAlwaysOn");
    // A missing flag counts as false; unboxing the null Boolean directly would throw.
    detectionAlwaysOn = detectionAlwaysOnFlag != null && detectionAlwaysOnFlag;
    try {
      // A known type without processingTime also lands in the unsupported branch, for example type
      // "face" with no processingTime.
      if ("finger".equals(sessionType) && processingTime != null) {

        // Needs an attached activity for its context; a null activity throws NullPointerException,
        // which the Throwable branch reports as UNSPECIFIED.
        healthMonitorSession = healthMonitorManager.createFingerSessionBuilder(
            activity.getApplicationContext(), processingTime)
            .withAlertsListener(this)
            .withImageListener(this)
            .withVitalSignsListener(this)
            .withSessionStateListener(this)
            .withDetectionAlwaysOn(detectionAlwaysOn)
            .build();

      } else if ("face".equals(sessionType) && processingTime != null) {

        healthMonitorSession = healthMonitorManager.createFaceSessionBuilder(
            activity.getApplicationContext(), processingTime)
            .withAlertsListener(this)
            .withImageListener(this)
            .withVitalSignsListener(this)
            .withStateListener(this)
            .withDetectionAlwaysOn(detectionAlwaysOn)
            .withDeviceOrientation(toDeviceOrientation(call.argument("deviceOrientation")))
            .withSubjectDemographic(buildSubjectDemographic(call))
            .build();

      } else {
        result.error("UNSPECIFIED", "Unsupported session type", null);
        // Resets sessionType and detectionAlwaysOn, already written above, so a rejected call
        // leaves no half-set session.
        clearSession();
        return;
      }

      result.success(null);
    } catch (HealthMonitorException e) {
      // SDK failures keep their numeric code as the Dart error code string, so code 7 arrives as
      // "7".
      result.error(String.valueOf(e.getErrorCode()), e.getMessage(), e);
      clearSession();
    } catch(Throwable e) {
      result.error("UNSPECIFIED", e.getMessage(), e);
      clearSession();
    }
  }

  /**
   * The listener shares healthManagerEventChannel, so license info and manager errors reach Dart
   * on that channel; a second call replaces the reference to the previous manager.
   */
  public void healthMonitorManagerInit(@NonNull MethodCall call, @NonNull Result result) {
    try {
      String licenseKey = call.argument("licenseKey");
      String productId = call.argument("productId");
      healthMonitorManager = new HealthMonitorManager(
          activity.getApplicationContext(),
          new LicenseData(licenseKey, productId),
          new FlutterHealthMonitorManagerInfoListener(healthManagerEventChannel)
      );

      result.success(null);
    } catch (HealthMonitorException e) {
      result.error(String.valueOf(e.getErrorCode()), e.getMessage(), e);
    }
  }

  public void start(@NonNull Result result) {
    try {
      // Before createSession the field is null; the NullPointerException is reported as
      // UNSPECIFIED by the generic catch.
      healthMonitorSession.start();
      result.success(null);
    } catch (HealthMonitorException e) {
      result.error(String.valueOf(e.getErrorCode()), e.getMessage(), e);
    } catch (Exception e) {
      result.error("UNSPECIFIED", e.getMessage(), e);
    }
  }

  public void stop(@NonNull Result result) {
    try {
      // Every failure here, SDK exceptions included, is reported as UNSPECIFIED rather than with
      // an SDK error code.
      healthMonitorSession.stop();
      result.success(null);
    } catch (Exception e) {
      result.error("UNSPECIFIED", e.getMessage(), e);
    }
  }

  public void getSessionState(@NonNull Result result) {
    try {
      // convert SessionState enum value to lowercase string for dart
      result.success(healthMonitorSession.getState().name().toLowerCase(Locale.ROOT));
    } catch (Exception e) {
      result.error("UNSPECIFIED", e.getMessage(), e);
    }
  }

  public void terminateSession(@NonNull Result result) {
    try {
      healthMonitorSession.terminate();
      // Runs only if terminate returns normally; when it throws, the session reference and
      // per-session fields stay in place.
      clearSession();
      result.success(null);
    } catch (Exception e) {
      result.error("UNSPECIFIED", e.getMessage(), e);
    }
  }

  public void getVelterenVersionInfo(@NonNull Result result) {
    // versionCode is sent as a string, so Dart receives both entries as strings.
    result.success(new HashMap<String, Object>() {{
      put("versionName", BuildConfig.VERSION_NAME);
      put("versionCode", String.valueOf(BuildConfig.VERSION_CODE));
    }});
  }


  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    // Runs before any activity is attached, so the camera factory exists and is registered before
    // Dart can request the platform view.
    methodChannel = new MethodChannel(binding.getBinaryMessenger(), NAME);
    methodChannel.setMethodCallHandler(this);
    sessionEventChannel = SessionEventChannel.newInstance(binding.getBinaryMessenger());
    healthManagerEventChannel = HealthManagerEventChannel.newInstance(binding.getBinaryMessenger());

    initCameraComponents();
    binding.getPlatformViewRegistry().registerViewFactory(VelterenCameraViewFactory.VIEW_NAME, cameraViewFactory);
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    activity = binding.getActivity();
    initCameraComponents();
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the method handler is detached; the event channels and camera components stay
    // referenced.
    methodChannel.setMethodCallHandler(null);
  }

  @Override
  public void onDetachedFromActivity() {
    // UI pushes stop from here on, because postToUiThread and pushImage check these fields for
    // null. The event channels belong to the engine attachment and stay.
    cameraViewModel = null;
    activity = null;
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // ignore
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    // ignore
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    // Each case string must match the method name Dart invokes; any other name gets
    // notImplemented.
    switch (call.method) {
      case "healthMonitorManagerInit":
        healthMonitorManagerInit(call, result);
        break;
      case "getVelterenVersionInfo":
        getVelterenVersionInfo(result);
        break;
      case "createSession":
        createSession(call, result);
        break;
      case "start":
        start(result);
        break;
      case "stop":
        stop(result);
        break;
      case "terminateSession":
        terminateSession(result);
        break;
      case "getSessionState":
        getSessionState(result);
        break;
      default:
        result.notImplemented();
    }
  }

  @Override
  public void onStateChange(HealthMonitorSession healthMonitorSession, SessionState sessionState) {
    // The posted runnable captures the parameter, so the view receives this exact state even if a
    // later change overwrites the field first.
    postToUiThread(() -> pushSessionState(sessionState));
    this.sessionState = sessionState;

    // convert SessionState enum value to lowercase string for dart
    String flutterSessionState = sessionState.name().toLowerCase(Locale.ROOT);
    sessionEventChannel.emitSessionStateChange(flutterSessionState);
  }

  @Override
  public void onWarning(WarningData warningData) {
    // Warnings and errors share the same code/domain map shape and differ only in the channel
    // method that emits them.
    HashMap<String, Integer> alertMap = VelterenUtils.parseAlertData(warningData);

    sessionEventChannel.emitSessionHealthMonitorWarning(alertMap);
  }

  @Override
  public void onError(ErrorData errorData) {
    HashMap<String, Integer> alertMap = VelterenUtils.parseAlertData(errorData);

    sessionEventChannel.emitSessionHealthMonitorError(alertMap);
  }

  @Override
  public void onImage(ImageData imageData) {
    postToUiThread(() -> pushImage(imageData));
    // The frame is always posted for display, but ROI validity is sent only while measuring unless
    // detectionAlwaysOn was set at createSession.
    if (detectionAlwaysOn || sessionState == SessionState.MEASURING) {
      sessionEventChannel.emitRoiValid(imageData.getRoiData().isRoiValid());
    }
  }

  @Override
  public void onVitalSign(VitalSign vitalSign) {
    // Becomes a map with type, value and, for some types, confidence, as built by
    // VelterenUtils.parseVitalSign.
    HashMap<String, Object> vitalSignMap = VelterenUtils.parseVitalSign(vitalSign);

    sessionEventChannel.emitSessionVitalSign(vitalSignMap);
  }

  @Override
  public void onFinalResults(VitalSignsResults vitalSignsResults) {
    // Each final result is converted with the same per-sign format used for live vital signs.
    HashMap<String, Object> vitalSignsResultsMap = VelterenUtils.parseVitalSignsResults(vitalSignsResults);

    sessionEventChannel.emitSessionResults(vitalSignsResultsMap);
  }
}
