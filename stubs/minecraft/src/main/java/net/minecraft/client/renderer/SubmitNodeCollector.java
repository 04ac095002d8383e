// Stand-in for the game's renderer: collects what is drawn for one subject, frame by frame, and prints the text
// drawn whenever it changes from the frame before.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.util.FormattedCharSequence;

public class SubmitNodeCollector {

    private final String subject;
    private List<String> lastFrame = List.of();
    private final List<String> frame = new ArrayList<>();

    public SubmitNodeCollector(String subject) {
        this.subject = subject;
    }

    /**
     * This stub keeps only the text and display mode and ignores the position, shadow, light and
     * colours, which the game draws with.
     */
    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode displayMode, int lightCoords, int color, int backgroundColor, int outlineColor) {
        this.frame.add("draw text \"" + text.getString() + "\" (" + displayMode + ")");
    }

    public void endFrame() {
        if (!this.frame.equals(this.lastFrame)) {
            this.frame.forEach(line -> System.out.println(this.subject + ": " + line));
            if (this.frame.isEmpty()) {
                System.out.println(this.subject + ": no text drawn");
            }
            this.lastFrame = List.copyOf(this.frame);
        }
        this.frame.clear();
    }
}
