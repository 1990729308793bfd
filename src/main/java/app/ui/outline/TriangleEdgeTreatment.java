package app.ui.outline;

/**
 * This treatment draws a triangular cut into a particular edge's path.
 */
public class TriangleEdgeTreatment extends EdgeTreatment {

    float depth = -1;

    /**
     * @param shapePath The path the edge is drawn into.
     * @param angle The angle of the edge, in degrees.
     * @param interpolation The interpolation amount of the shape containing this edge.
     * @param depth The depth of the edge.
     */
    @Override
    public void getEdgePath(ShapePath shapePath, float angle, float interpolation, float depth) {
        // The cut scales with depth × interpolation and vanishes at interpolation 0. For example,
        // depth 10, interpolation 0.5 and angle 30 end the line at (2.5, about 4.33).
        shapePath.arcTo(0, depth * interpolation, 180, 180 - angle);
        shapePath.lineTo(
                (float) (Math.sin(Math.toRadians(angle)) * depth * interpolation),
                (float) (Math.sin(Math.toRadians((90 - angle))) * depth * interpolation));
    }
}
