/*
 * Algorithm kinds; CameraFactory assigns PPG to back cameras, RPPG to front ones.
 */
package ai.velteren.hrv.camera;

public enum AlgoType {
    RPPG, PPG
}
