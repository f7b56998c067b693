/*
 * Converts SDK result and license objects into HashMaps, lists and boxed numbers that Flutter's
 * standard message codec can carry to Dart. Each public parser is called by the plugin or the
 * manager listener just before an event is emitted. parseVitalSign dispatches on the vital sign's
 * integer type to extract a value and, for some types, a confidence level, and
 * parseVitalSignsResults applies it to every entry of a final result set. Enum values cross as
 * ordinals, and the class keeps no state between calls.
 */
package ai.velteren.flutter_sdk;

import ai.velteren.hrv.api.BloodPressureValue;
import ai.velteren.hrv.api.HealthMonitorEnabledVitalSigns;
import ai.velteren.hrv.api.HealthMonitorLicenseInfoOfflineMeasurements;
import ai.velteren.hrv.api.RRIValue;
import ai.velteren.hrv.api.v4.alerts.AlertData;
import ai.velteren.hrv.api.v4.vitals.VitalSign;
import ai.velteren.hrv.api.v4.vitals.VitalSignBloodPressure;
import ai.velteren.hrv.api.v4.vitals.VitalSignBreathingRate;
import ai.velteren.hrv.api.v4.vitals.VitalSignConfidence;
import ai.velteren.hrv.api.v4.vitals.VitalSignHeartRate;
import ai.velteren.hrv.api.v4.vitals.VitalSignHemoglobin;
import ai.velteren.hrv.api.v4.vitals.VitalSignHemoglobinA1C;
import ai.velteren.hrv.api.v4.vitals.VitalSignLFHF;
import ai.velteren.hrv.api.v4.vitals.VitalSignMeanRRI;
import ai.velteren.hrv.api.v4.vitals.VitalSignOxygenSaturation;
import ai.velteren.hrv.api.v4.vitals.VitalSignPNSIndex;
import ai.velteren.hrv.api.v4.vitals.VitalSignPNSZone;
import ai.velteren.hrv.api.v4.vitals.VitalSignPRQ;
import ai.velteren.hrv.api.v4.vitals.VitalSignRMSSD;
import ai.velteren.hrv.api.v4.vitals.VitalSignRRI;
import ai.velteren.hrv.api.v4.vitals.VitalSignSD1;
import ai.velteren.hrv.api.v4.vitals.VitalSignSD2;
import ai.velteren.hrv.api.v4.vitals.VitalSignSDNN;
import ai.velteren.hrv.api.v4.vitals.VitalSignSNSIndex;
import ai.velteren.hrv.api.v4.vitals.VitalSignSNSZone;
import ai.velteren.hrv.api.v4.vitals.VitalSignStressIndex;
import ai.velteren.hrv.api.v4.vitals.VitalSignStressLevel;
import ai.velteren.hrv.api.v4.vitals.VitalSignTypes;
import ai.velteren.hrv.api.v4.vitals.VitalSignWellnessIndex;
import ai.velteren.hrv.api.v4.vitals.VitalSignWellnessLevel;
import ai.velteren.hrv.api.v4.vitals.VitalSignsResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Declared abstract and holding only static methods, so callers use it without an instance.
 */
public abstract class VelterenUtils {
    /**
     * Turns each RR interval into an interval/timestamp map, keeping the list order; an empty list
     * gives an empty list.
     */
    private static ArrayList<HashMap<String, Object>> convertRriValues(List<RRIValue> rriValues) {
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();

        for (RRIValue info: rriValues) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("interval", info.getInterval());
            map.put("timestamp", info.getTimestamp());

            // add HashMap<String, Object> to the list
            arrayList.add(map);
        }
        return arrayList;
    }

    /**
     * Accepts any AlertData, so warnings and errors share this code/domain shape.
     */
    public static HashMap<String, Integer> parseAlertData(AlertData error) {
        return new HashMap<String, Integer>() {{
            put("code", error.getCode());
            put("domain", error.getDomain());
        }};
    }

    public static HashMap<String, Object> parseLicenseEnabledVitalSigns(HealthMonitorEnabledVitalSigns enabledVitalSigns) {
        // Repeats the code the manager listener switched on, so the Dart side can identify the
        // payload from the map alone.
        int infoCode = 51001;

        HashMap<String, Object> map = new HashMap<>();
        map.put("infoCode", infoCode);
        // One boolean per vital sign; these key strings are what Dart reads, so renaming one makes
        // Dart see that entry as missing.
        map.put("heartRateEnabled", enabledVitalSigns.isHeartRateEnabled());
        map.put("breathingRateEnabled", enabledVitalSigns.isBreathingRateEnabled());
        map.put("oxygenSaturationEnabled", enabledVitalSigns.isOxygenSaturationEnabled());
        map.put("rrIntervalEnabled", enabledVitalSigns.isRRIntervalEnabled());
        map.put("sdnnEnabled", enabledVitalSigns.isSdnnEnabled());
        map.put("stressIndexEnabled", enabledVitalSigns.isStressIndexEnabled());
        map.put("stressLevelEnabled", enabledVitalSigns.isStressLevelEnabled());
        map.put("bloodPressureEnabled", enabledVitalSigns.isBloodPressureEnabled());
        map.put("meanRriEnabled", enabledVitalSigns.isMeanRRIEnabled());
        map.put("sd1Enabled", enabledVitalSigns.isSD1Enabled());
        map.put("sd2Enabled", enabledVitalSigns.isSD2Enabled());
        map.put("rmssdEnabled", enabledVitalSigns.isRMSSDEnabled());
        map.put("prqEnabled", enabledVitalSigns.isPRQEnabled());
        map.put("pnsZoneEnabled", enabledVitalSigns.isPNSZoneEnabled());
        map.put("snsZoneEnabled", enabledVitalSigns.isSNSZoneEnabled());
        map.put("wellnessIndexEnabled", enabledVitalSigns.isWellnessIndexEnabled());
        map.put("wellnessLevelEnabled", enabledVitalSigns.isWellnessLevelEnabled());
        map.put("pnsIndexEnabled", enabledVitalSigns.isPNSIndexEnabled());
        map.put("snsIndexEnabled", enabledVitalSigns.isSNSIndexEnabled());
        map.put("lfhfEnabled", enabledVitalSigns.isLFHFEnabled());
        map.put("hemoglobinEnabled", enabledVitalSigns.isHemoglobinEnabled());
        map.put("hemoglobinA1CEnabled", enabledVitalSigns.isHemoglobinA1CEnabled());

        return map;
    }

    public static HashMap<String, Object> parseLicenseMeasurementCounting(HealthMonitorLicenseInfoOfflineMeasurements measurementCountInfo) {
        int infoCode = 51000;
        // Kept as long values, which the codec delivers to Dart as ints.
        long timestamp = measurementCountInfo.getMeasurementEndTimestampInSeconds();
        long offlineMeasurementsLimit = measurementCountInfo.getOfflineMeasurements();
        long offlineMeasurementsLeft = measurementCountInfo.getRemainingMeasurements();

        HashMap<String, Object> map = new HashMap<>();
        map.put("infoCode", infoCode);
        map.put("measurementEndTimestampInSeconds", timestamp);
        map.put("offlineMeasurements", offlineMeasurementsLimit);
        map.put("remainingMeasurements", offlineMeasurementsLeft);

        return map;
    }

    /**
     * For types without confidence the key is left out of the map rather than stored as null.
     */
    public static HashMap<String, Object> parseVitalSign(VitalSign vitalSign) {
        return new HashMap<String, Object>() {{
            // The raw integer type code is sent, so Dart must compare it against the same
            // numbering as VitalSignTypes.
            put("type", vitalSign.getType());
            put("value", extractValue(vitalSign));
            Map<String, Integer> confidenceMap = parseConfidence(vitalSign);
            if (confidenceMap != null) {
                put("confidence", confidenceMap);
            }
        }};
    }

    /**
     * Casts by type code, so each code must arrive with its matching subclass or the cast throws
     * ClassCastException; unknown codes give null. Enum-valued types (stress level, PNS and SNS
     * zones, wellness level) are sent as ordinals, so the third declared constant arrives as 2.
     */
    private static Object extractValue(VitalSign vitalSign) {
        switch (vitalSign.getType()) {
            case VitalSignTypes.HEART_RATE:
                return ((VitalSignHeartRate) vitalSign).getValue();
            case VitalSignTypes.BREATHING_RATE:
                return ((VitalSignBreathingRate) vitalSign).getValue();
            case VitalSignTypes.OXYGEN_SATURATION:
                return ((VitalSignOxygenSaturation) vitalSign).getValue();
            case VitalSignTypes.STRESS_INDEX:
                return ((VitalSignStressIndex) vitalSign).getValue();
            case VitalSignTypes.STRESS_LEVEL:
                return ((VitalSignStressLevel) vitalSign).getValue().ordinal();
            case VitalSignTypes.BLOOD_PRESSURE: {
                BloodPressureValue bloodPressureVitalSignValue = ((VitalSignBloodPressure) vitalSign).getValue();
                // A missing blood pressure reading is passed on as a null value instead of a map.
                if (bloodPressureVitalSignValue == null) {
                    return null;
                }

                // Systolic and diastolic are sent as two integer entries of one nested map.
                return new HashMap<String, Integer>() {{
                    put("systolic", bloodPressureVitalSignValue.getSystolic());
                    put("diastolic", bloodPressureVitalSignValue.getDiastolic());
                }};
            }
            case VitalSignTypes.RRI:
                // Sent as a list of interval/timestamp maps built by convertRriValues.
                return convertRriValues(((VitalSignRRI) vitalSign).getValue());
            case VitalSignTypes.SDNN:
                return ((VitalSignSDNN) vitalSign).getValue();
            case VitalSignTypes.MEAN_RRI:
                return ((VitalSignMeanRRI) vitalSign).getValue();
            case VitalSignTypes.SD1:
                return ((VitalSignSD1) vitalSign).getValue();
            case VitalSignTypes.SD2:
                return ((VitalSignSD2) vitalSign).getValue();
            case VitalSignTypes.RMSSD:
                return ((VitalSignRMSSD) vitalSign).getValue();
            case VitalSignTypes.PRQ:
                return ((VitalSignPRQ) vitalSign).getValue();
            case VitalSignTypes.PNS_INDEX:
                return ((VitalSignPNSIndex) vitalSign).getValue();
            case VitalSignTypes.PNS_ZONE:
                return ((VitalSignPNSZone) vitalSign).getValue().ordinal();
            case VitalSignTypes.SNS_INDEX:
                return ((VitalSignSNSIndex) vitalSign).getValue();
            case VitalSignTypes.SNS_ZONE:
                return ((VitalSignSNSZone) vitalSign).getValue().ordinal();
            case VitalSignTypes.WELLNESS_INDEX:
                return ((VitalSignWellnessIndex) vitalSign).getValue();
            case VitalSignTypes.WELLNESS_LEVEL:
                return ((VitalSignWellnessLevel) vitalSign).getValue().ordinal();
            case VitalSignTypes.LFHF:
                return ((VitalSignLFHF) vitalSign).getValue();
            case VitalSignTypes.HEMOGLOBIN:
                return ((VitalSignHemoglobin) vitalSign).getValue();
            case VitalSignTypes.HEMOGLOBIN_A1C:
                return ((VitalSignHemoglobinA1C) vitalSign).getValue();
            default:
                return null;
        }
    }

    /**
     * Only heart rate, breathing rate, RRI, SDNN, mean RRI and PRQ carry confidence; every other
     * type, and any null confidence, returns null so parseVitalSign omits the key.
     */
    private static Map<String, Integer> parseConfidence(VitalSign vitalSign) {
        VitalSignConfidence confidence = null;
        switch (vitalSign.getType()) {
            case VitalSignTypes.HEART_RATE:
                confidence = ((VitalSignHeartRate) vitalSign).getConfidence();
                break;
            case VitalSignTypes.BREATHING_RATE:
                confidence = ((VitalSignBreathingRate) vitalSign).getConfidence();
                break;
            case VitalSignTypes.RRI:
                confidence = ((VitalSignRRI) vitalSign).getConfidence();
                break;
            case VitalSignTypes.SDNN:
                confidence = ((VitalSignSDNN) vitalSign).getConfidence();
                break;
            case VitalSignTypes.MEAN_RRI:
                confidence = ((VitalSignMeanRRI) vitalSign).getConfidence();
                break;
            case VitalSignTypes.PRQ:
                confidence = ((VitalSignPRQ) vitalSign).getConfidence();
                break;
            default:
                break;
        }
        if (confidence == null) {
            return null;
        }

        Map<String, Integer> map = new HashMap<>();
        // Only the level's ordinal crosses to Dart, so a level declared second arrives as 1.
        map.put("level", confidence.getLevel().ordinal());
        return map;
    }

    /**
     * Converts each result independently with parseVitalSign and stores them under "results", next
     * to the result set's type codes under "types".
     */
    public static HashMap<String, Object> parseVitalSignsResults(VitalSignsResults vitalSignsResults) {
        HashMap<String, Object> map = new HashMap<>();

        ArrayList<HashMap<String, Object>> resultsList = new ArrayList<>();
        for (VitalSign vitalSign: vitalSignsResults.getResults()) {
            resultsList.add(parseVitalSign(vitalSign));
        }
        map.put("results", resultsList);

        Set<Integer> types = vitalSignsResults.getVitalSignTypes();
        // Copied into a list because the standard message codec encodes lists but not sets; the
        // order follows the set's iteration, not the order of "results".
        map.put("types", new ArrayList<>(types));

        return map;
    }
}
