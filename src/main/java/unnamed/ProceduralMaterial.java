package unnamed;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class ProceduralMaterial extends Shape {
   private static Logger log = new Logger(ProceduralMaterial.class);
   protected Procedure procedure;
   protected float speedU;
   protected float speedV;
   protected float scale;
   protected TextureBinding envMap;

   /**
    * Creates a material that renders with the given procedure and shares the geometry
    * of the source shape.
    *
    * @param source    Shape whose name and geometry are used
    * @param procedure The Procedure to use for this material
    * @param tex0      The main texture to apply to the surface
    * @param tex1      Environment map, or null
    * @param tint      Color to apply to the result color
    * @param speedU    Horizontal texture speed, snapped before use
    * @param speedV    Vertical texture speed, snapped before use
    * @param scale     Value passed to the scale uniform
    * @return A Material that uses the specified texture and procedure for rendering
    */
   public static ProceduralMaterial createProcedural2(Shape source, Procedure procedure,
                                               TextureBinding tex0, TextureBinding tex1,
                                               ColorTween tint, float speedU, float speedV, float scale) {
      // The name is built from source.name, so source must not be null.
      ProceduralMaterial result = new ProceduralMaterial(source.name + '-' + procedure.name());
      result.opacity.setValue(1.0f);
      result.lit = false;
      result.setTexture(tex0);

      // Bound to texture unit 1 in setupUniforms, so the main texture is expected on unit 0.
      result.envMap = tex1;
      result.procedure = procedure;

      // The log below prints both the requested and the snapped speeds, so a mismatch between them
      // is visible at load time.
      result.speedU = quantize(speedU);
      result.speedV = quantize(speedV);
      log.d("createProcedural() speed " , speedU , ", " , speedV
            , " snapped to " , result.speedU, ", ", result.speedV);
      result.scale = scale;

      // Applied last so the tint's RGB replaces whatever color the constructor or setTexture left;
      // alpha stays at 1 from above.
      result.setDiffuse(tint.r, tint.g, tint.b);
      return result;
   }

   public ProceduralMaterial(String name) {
      super(name);
   }

   public Procedure getProcedure() {
      return procedure;
   }

   @Override
   public Procedure getProgram(MaterialBindPass stage) {
      return this.procedure;
   }

   @Override
   public MaterialBindPass bind(GameClock clock, FloatBuffer vertexBuffer, FloatBuffer normalBuffer,
                                    FloatBuffer textureCoordBuffer, FloatBuffer tangentBuffer,
                                    float[] modelMatrix, MaterialBindPass nextStage,
                                    int vertexCount, int triangleCount, int bufferRepeatCount, int repeatNum) {
      // The base class runs first and may change the stage returned; the extra uniforms are set on
      // the shader of this procedure afterwards.
      nextStage = super.bind(clock, vertexBuffer, normalBuffer,
            textureCoordBuffer, tangentBuffer,
            modelMatrix, nextStage, vertexCount, triangleCount, bufferRepeatCount, repeatNum);

      ShaderProgram shader = procedure.getProgram();
      // Each uniform is only set when the shader declares it, so procedures may omit any of time,
      // speed or scale.
      if (shader.timeUniform.exists()) {
         float time = clock.getWorldTime();
         GLES20.glUniform1f(shader.timeUniform.getLocation(), time);
         RenderNode.checkGlError("uTime");
      }
      if (shader.uvSpeedUniform.exists()) {
         GLES20.glUniform2f(shader.uvSpeedUniform.getLocation(), speedU, speedV);
         RenderNode.checkGlError("uvSpeed");
      }
      if (shader.scaleUniform.exists()) {
         GLES20.glUniform1f(shader.scaleUniform.getLocation(), scale);
         RenderNode.checkGlError("uScale");
      }
      if (envMap != null) {
         envMap.setLocation(GLES20.GL_TEXTURE1, shader.envMapUniform);
         RenderNode.checkGlError("sEnvMap");
      }
      return nextStage;
   }

   public void setScale(float scale) {
      this.scale = scale;
   }
}
