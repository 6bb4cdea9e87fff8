/*
 * Cuts one texture into pizza-slice pieces and draws them through a SpriteBatch. FULL, TWO, FOUR
 * and SIXTEEN become sprites laid out with small gaps, while EIGHT becomes eight textured triangle
 * meshes drawn with a shader. generateObjects rebuilds the pieces for a cut type, and
 * updateObjects swaps the texture but keeps the current type. render draws the sprites if there
 * are any and otherwise the meshes, under a fixed mirror transform, then resets the batch
 * transform. Mesh coordinates are fixed when the meshes are built, so setMeshXY must be called
 * before generateObjects(EIGHT) to take effect.
 */
package com.evbelia.pizzamaker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;
import java.util.List;

public class CutObject {
    private List<Mesh> meshes;
    private List<Sprite> sprites;
    private Texture texture;
    /**
     * Transform set on the batch for every render call.
     */
    final Matrix4 matrix = new Matrix4();
    /**
     * Stays identity; render puts it back on the batch after drawing.
     */
    final Matrix4 tmpMatrix = new Matrix4();

    /**
     * Kept so updateObjects can rebuild with the last chosen cut.
     */
    private CutType type = CutType.FULL;
    /**
     * Origin of the EIGHT meshes, read only while they are built.
     */
    private float meshX;
    private float meshY;
    private ShaderProgram shader;
    /**
     * Reused for each mesh draw instead of allocating a new matrix.
     */
    private final Matrix4 combinedMatrix = new Matrix4();

    public enum CutType {
        FULL,
        TWO,
        FOUR,
        EIGHT,
        SIXTEEN
    }

    public CutObject(Texture t) {
        this.texture = t;

        generateObjects(type);

        // rotate and mirror around the point (360, 640)
        matrix.idt();
        // Net effect of these four steps is a vertical flip across y = 640: (100, 0) becomes
        // (-260, -640), then (-260, 640) after the rotate and mirror, then (100, 1280).
        matrix.translate(360, 640, 0);
        matrix.rotate(0, 0, 1, 180);
        matrix.scale(-1, 1, 1);
        matrix.translate(-360, -640, 0);

        tmpMatrix.idt();
    }

    public void updateObjects(Texture t) {
        texture = t;
        generateObjects(type);
    }

    /**
     * Always clears the old pieces first, so the sprite and mesh lists never hold leftovers from a
     * previous cut or texture.
     */
    public void generateObjects(CutType type) {
        this.type = type;

        if (sprites != null) {
            sprites.clear();
        }
        else {
            sprites = new ArrayList<Sprite>();
        }

        if (meshes != null) {
            for (Mesh m : meshes) {
                // Meshes hold GPU buffers, so they are disposed and not just dropped from the
                // list.
                m.dispose();
            }
            meshes.clear();
        }
        else {
            meshes = new ArrayList<Mesh>();
        }

        Sprite leftBottom;
        Sprite rightBottom;
        Sprite leftTop;
        Sprite rightTop;

        Point a;
        Point b;
        Point c;
        Point d;
        Point e;
        Point f;
        Point g;
        Point h;
        Point i;

        switch (this.type) {
            case FULL:
                leftBottom = new Sprite(texture);
                leftBottom.setSize(512, 512);
                sprites.add(leftBottom);
                break;
            case TWO:
                leftBottom = new Sprite(texture);
                leftBottom.setSize(256, 512);
                // The halves sit at -5 and 261, leaving a 10 px gap, and they split the texture at
                // U = 0.5.
                leftBottom.setPosition(-5, 0);
                leftBottom.setU2(0.5f);

                rightBottom = new Sprite(texture);
                rightBottom.setSize(256, 512);
                rightBottom.setPosition(256+5, 0);
                rightBottom.setU(0.5f);

                sprites.add(leftBottom);
                sprites.add(rightBottom);
                break;
            case FOUR:
                leftBottom = new Sprite(texture);
                leftBottom.setSize(256, 256);
                leftBottom.setPosition(-5, -5);
                // V runs downward in the texture, so bottom sprites take V 0.5 to 1 and top
                // sprites take V 0 to 0.5.
                leftBottom.setV(0.5f);
                leftBottom.setV2(1);
                leftBottom.setU(0);
                leftBottom.setU2(0.5f);

                rightBottom = new Sprite(texture);
                rightBottom.setSize(256, 256);
                rightBottom.setPosition(256+5, -5);
                rightBottom.setV(0.5f);
                rightBottom.setV2(1);
                rightBottom.setU(0.5f);
                rightBottom.setU2(1);

                leftTop = new Sprite(texture);
                leftTop.setSize(256, 256);
                leftTop.setPosition(-5, 256+5);
                leftTop.setV(0);
                leftTop.setV2(0.5f);
                leftTop.setU(0);
                leftTop.setU2(0.5f);

                rightTop = new Sprite(texture);
                rightTop.setSize(256, 256);
                rightTop.setPosition(256+5, 256+5);
                rightTop.setV(0);
                rightTop.setV2(0.5f);
                rightTop.setU(0.5f);
                rightTop.setU2(1);


                sprites.add(leftBottom);
                sprites.add(rightBottom);
                sprites.add(leftTop);
                sprites.add(rightTop);
                break;
            case EIGHT:
                // The shader is created on first use and then kept until dispose.
                if (shader == null) {
                    shader = SpriteBatch.createDefaultShader();
                }
                // eight triangular slices; points are shifted temporarily so the slices are drawn apart
                a = new Point().setXY(meshX, meshY - 5).setUV(0, 1);
                b = new Point().setXY(meshX+256, meshY - 5).setUV(0.5f, 1);
                c = new Point().setXY(meshX+256, meshY - 5 + 256).setUV(0.5f, 0.5f);
                d = new Point().setXY(meshX, meshY - 5 + 256).setUV(0, 0.5f);
                e = new Point().setXY(meshX, meshY + 512 - 5).setUV(0, 0);
                f = new Point().setXY(meshX+256, meshY + 512 - 5).setUV(0.5f, 0);
                g = new Point().setXY(meshX+512, meshY + 512 - 5).setUV(1, 0);
                h = new Point().setXY(meshX+512, meshY - 5 + 256).setUV(1, 0.5f);
                i = new Point().setXY(meshX+512, meshY - 5).setUV(1, 1);

                addMesh(a, b, c);

                a.y += 5;
                c.y += 5;
                d.y += 5;

                addMesh(c, d, a);

                a.y -= 5;
                c.y -= 5;
                d.y -= 5;
                c.y += 10;
                d.y += 10;
                e.y += 10;

                addMesh(c, e, d);

                c.y -= 10;
                d.y -= 10;
                e.y -= 10;
                c.y += 15;
                e.y += 15;
                f.y += 15;

                addMesh(c, f, e);

                c.y -= 15;
                e.y -= 15;
                f.y -= 15;

                // This x shift is never undone, so the whole right half stays 5 px to the right of
                // the left half.
                f.x += 5;
                g.x += 5;
                c.x += 5;
                h.x += 5;
                i.x += 5;
                b.x += 5;

                g.y += 15;
                f.y += 15;
                c.y += 15;

                addMesh(g, f, c);

                f.y -= 15;
                g.y -= 15;
                c.y -= 15;
                c.y += 10;
                g.y += 10;
                h.y += 10;

                addMesh(c, g, h);

                c.y -= 10;
                g.y -= 10;
                h.y -= 10;
                c.y += 5;
                i.y += 5;
                h.y += 5;

                addMesh(h, c, i);

                c.y -= 5;
                i.y -= 5;
                h.y -= 5;

                addMesh(b, i, c);

                break;
            case SIXTEEN:
                // A 4 x 4 grid of 128 px sprites with a step of 128 + 10 - 5 = 133 px, starting at
                // -10. Column 2 sits at -10 + 2 * 133 = 256.
                float start = -10;

                int offset = 10;
                int spriteSize = 128;

                for (int row = 0; row < 4; row++) {
                    int pixelStart = -10;
                    float sizePart = 1f / 4;
                    // Row 0 is the lowest on screen and takes V 0.75 to 1, the bottom quarter of
                    // the texture.
                    float topV = 1 - sizePart * (row + 1);
                    float bottomV = 1 - sizePart * row;

                    for (int column = 0; column < 4; column++) {
                        float leftU = sizePart * column;

                        Sprite sp = new Sprite(texture);
                        sp.setSize(spriteSize, spriteSize);
                        sp.setPosition(pixelStart, start);
                        sp.setV(topV);
                        sp.setV2(bottomV);
                        sp.setU(leftU);
                        sp.setU2((column + 1) * sizePart);

                        pixelStart += spriteSize + offset - 5;

                        sprites.add(sp);
                    }

                    start += spriteSize + offset - 5;
                }
                break;
        }
    }

    /**
     * One vertex: screen position plus texture coordinates. The setters return this so they can be
     * chained.
     */
    private class Point {
        private float x;
        private float y;
        private float u;
        private float v;

        public Point setXY(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Point setUV(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }
    }

    private void addMesh(Point a, Point b, Point c) {
        // Each vertex is five floats: two for position, one packed colour and two texture
        // coordinates. The attribute names match those used by the default SpriteBatch shader.
        Mesh mesh = new Mesh(true, 3, 3, new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.ColorPacked, 4, "a_color"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));

        // Opaque white leaves the texture colour unchanged when the shader multiplies by vertex
        // colour.
        mesh.setVertices(new float[]{a.x, a.y, Color.toFloatBits(255, 255, 255, 255), a.u, a.v,
                b.x, b.y, Color.toFloatBits(255, 255, 255, 255), b.u, b.v,
                c.x, c.y, Color.toFloatBits(255, 255, 255, 255), c.u, c.v});

        mesh.setIndices(new short[]{0, 1, 2});

        meshes.add(mesh);
    }

    /**
     * Only the next EIGHT build reads these values; meshes that already exist keep their
     * coordinates.
     */
    public void setMeshXY(float meshX, float meshY) {
        this.meshX = meshX;
        this.meshY = meshY;
    }

    public void render(SpriteBatch b, float x, float y) {
        b.setTransformMatrix(matrix);

        // Sprites take precedence. EIGHT leaves the sprite list empty, so only then are the meshes
        // drawn.
        if (sprites != null && sprites.size() > 0) {
            for (int i = 0; i < sprites.size(); i++) {
                Sprite sp = sprites.get(i);
                // The x and y offsets apply only to sprites; the mesh path ignores them.
                b.draw(sp, sp.getX()+x, sp.getY()+y, sp.getWidth(), sp.getHeight());
            }
        }
        else if (meshes != null && meshes.size() > 0) {
            Gdx.graphics.getGL20().glEnable(GL20.GL_TEXTURE_2D);
            Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
            for (Mesh mesh : meshes) {
                shader.begin();

                // Projection times the transform set above, so meshes get the same flip as the
                // sprites.
                combinedMatrix.set(b.getProjectionMatrix()).mul(b.getTransformMatrix());
                shader.setUniformMatrix("u_projTrans", combinedMatrix);
                // Texture unit 0 matches the bind call below, which uses the active unit.
                shader.setUniformi("u_texture", 0);

                texture.bind();
                mesh.render(shader, GL20.GL_TRIANGLES);

                shader.end();
            }
        }

        // Resets the batch transform to identity so later draws are not flipped.
        b.setTransformMatrix(tmpMatrix);
    }

    /**
     * Frees the meshes and the shader; the texture is not disposed here.
     */
    public void dispose() {
        if (sprites != null) {
            sprites.clear();
        }

        if (meshes != null) {
            for (Mesh m : meshes) {
                m.dispose();
            }
            meshes.clear();
        }

        if (shader != null) {
            shader.dispose();
        }
    }
}
