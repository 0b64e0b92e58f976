/*
 * Cancels vanilla SkyRenderer.renderStars at its start whenever StardustClientSky.enabled() is
 * true, so the default star field is not drawn. When it is false, vanilla star rendering runs
 * unchanged.
 */
package fr.zalvilio.stardust.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.zalvilio.stardust.client.StardustClientSky;

import net.minecraft.client.renderer.SkyRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SkyRenderer.class)
public abstract class SkyRendererMixin {
    @Inject(method = "renderStars", at = @At("HEAD"), cancellable = true)
    private void stardust$hideVanillaStars(float starBrightness, PoseStack poseStack, CallbackInfo ci) {
        if (StardustClientSky.enabled()) {
            ci.cancel();
        }
    }
}
