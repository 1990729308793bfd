package app.ui.outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Recorta una {@link android.view.View} usando la API {@link Outline}.
 * Solo funciona con rectángulos redondeados cuyas esquinas tienen el mismo radio.
 */
class OutlineClipper extends OutlineClipBase {

    /**
     * Si se ha aplicado el recorte usando Outlines
     */
    private boolean outlineApplied = false;
    /**
     * El radio de las esquinas para recortar la vista
     */
    private float cornerRadius = 0;

    /**
     * Crea un nuevo objeto recortador.
     *
     * @param view La vista a la que se le aplicará el recorte
     */
    OutlineClipper(View view) {
        // The provider is installed once. It reads bounds and cornerRadius each time getOutline
        // runs, so later changes only take effect after invalidateOutline.
        installOutlineProvider(view);
    }

    /**
     * Returns 0 when either the shape or the bounds are null, so a missing shape never clips any
     * corners.
     */
    private float computeCornerRadius() {
        if (shapeAppearance != null && bounds != null) {
            return shapeAppearance.f.a(bounds);
        } else {
            return 0;
        }
    }

    private void installOutlineProvider(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {

            @Override
            public void getOutline(View view, Outline outline) {
                // Solo si hay forma y los límites no están vacíos
                if (shapeAppearance != null && !bounds.isEmpty()) {
                    // The float bounds are truncated toward zero. For example, left 10.7 becomes
                    // 10.
                    outline.setRoundRect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom, cornerRadius);
                }
            }
        });
    }

    /**
     * Este recorte solo es compatible con las formas rectangulares.
     *
     * @return true si la forma es rectangular, false en caso contrario.
     */
    private boolean isRectShape() {
        return !bounds.isEmpty() && shapeAppearance != null
                && shapeAppearance.u(bounds);
    }

    /**
     * Intenta expandir los límites hasta tener un rectángulo redondeado uniforme
     * cuando dos esquinas no tienen radio y las otras dos tienen el mismo.
     *
     * @return {@code true} si se han expandido los límites.
     */
    private boolean expandRectForUniformEdge() {
        // Expansion is only tried when it is enabled, when the check used by isRectShape fails,
        // and when all four treatments are RoundedCornerTreatment.
        if (bounds.isEmpty() || shapeAppearance == null || !expandBoundsEnabled || shapeAppearance.u(bounds) || !hasRoundedCorners(shapeAppearance)) {
            return false;
        }
        float topLeftCornerRadius = shapeAppearance.r().a(bounds);
        float topRightCornerRadius = shapeAppearance.t().a(bounds);
        float bottomRightCornerRadius = shapeAppearance.j().a(bounds);
        float bottomLeftCornerRadius = shapeAppearance.l().a(bounds);
        // Worked example: with radii 0, 8, 8, 0 (top-left, top-right, bottom-right, bottom-left)
        // and left = 100, left becomes 92 and cornerRadius becomes 8.
        if (topLeftCornerRadius == 0 && bottomLeftCornerRadius == 0 && topRightCornerRadius == bottomRightCornerRadius) {
            // Ampliar solo a la izquierda.
            bounds.set(bounds.left - topRightCornerRadius, bounds.top, bounds.right, bounds.bottom);
            cornerRadius = topRightCornerRadius;
        } else if (topLeftCornerRadius == 0 && topRightCornerRadius == 0 && bottomRightCornerRadius == bottomLeftCornerRadius) {
            // Ampliar solo hacia arriba.
            bounds.set(bounds.left, bounds.top - bottomRightCornerRadius, bounds.right, bounds.bottom);
            cornerRadius = bottomRightCornerRadius;
        } else if (topRightCornerRadius == 0 && bottomRightCornerRadius == 0 && topLeftCornerRadius == bottomLeftCornerRadius) {
            // Ampliar solo a la derecha.
            bounds.set(bounds.left, bounds.top, bounds.right + topLeftCornerRadius, bounds.bottom);
            cornerRadius = topLeftCornerRadius;
        } else if (bottomRightCornerRadius == 0 && bottomLeftCornerRadius == 0 && topLeftCornerRadius == topRightCornerRadius) {
            // Ampliar solo hacia abajo.
            bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom + topLeftCornerRadius);
            cornerRadius = topLeftCornerRadius;
        } else {
            // No cumple las condiciones para aplicar una forma perfecta.
            return false;
        }
        // bounds is changed in place, so both the outline and any later check see the expanded
        // rectangle.
        return true;
    }

    private static boolean hasRoundedCorners(ShapeAppearance shapeAppearance) {
        // Any corner treatment of another type rules out expansion.
        return shapeAppearance.q() instanceof RoundedCornerTreatment
                && shapeAppearance.s() instanceof RoundedCornerTreatment
                && shapeAppearance.i() instanceof RoundedCornerTreatment
                && shapeAppearance.k() instanceof RoundedCornerTreatment;
    }

    /**
     * Asegurarse de aplicar el recorte.
     *
     * @param view La vista a la que se le aplicará el recorte.
     *             Es similar al constructor pero en este caso alguno de los datos puede haber cambiado.
     */
    @Override
    void applyToView(View view) {
        // This must run before expandRectForUniformEdge, which may overwrite cornerRadius with the
        // radius of the expanded edge.
        cornerRadius = computeCornerRadius();

        // Si es rectangular directamente se recorta con Outline, sino intentaremos expandir el rectángulo.
        outlineApplied = isRectShape() || expandRectForUniformEdge();

        // With forceFallback set, the view is never clipped to its outline, even when an outline
        // could be applied.
        view.setClipToOutline(!isFallbackMode());

        // In fallback mode the whole view is redrawn. Otherwise only the outline is recomputed
        // through the provider.
        if (isFallbackMode()) {
            view.invalidate();
        } else {
            view.invalidateOutline();
        }
    }

    /**
     * @return true si no se ha podido aplicar el recorte con Outline o se fuerza el modo alternativo.
     */
    @Override
    boolean isFallbackMode() {
        // forceFallback takes priority over a successfully applied outline.
        return !outlineApplied || forceFallback;
    }
}
