/*
 * Holds a module id with a start and an end time; none of the three boxed values is checked for
 * null.
 */
package app.viewer2;

public final class ResultIds {
    public final Integer moduleId;
    public final Long startTime;
    public final Long endTime;

    public ResultIds(Integer moduleId, Long startTime, Long endTime) {
        this.moduleId = moduleId;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
