/**
 * A screen that GameCanvas runs: setState then prepare on a state change, update and render once
 * per frame.
 */
public interface Renderable {

    void setState(int state);

    void prepare();

    void update();

    void render();
}
