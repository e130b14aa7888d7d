import java.util.TimerTask;

import javax.microedition.lcdui.game.Sprite;

/**
 * The timed effects of play, run on GameWorld's timer. Each run does one step of its mode, and the
 * task cancels itself when the mode is over.
 * 1 a taken shooter shows again; 2 a trap plays its frames once; 3 and 5 a thrown melon flies
 * (3 the strong throw); 4 an explosion plays once; 6 the player's explosion, then the player comes
 * back while lives remain; 7 and 8 the smoke of a used spring or bounce; 10 a killed enemy comes
 * back; 11 the game-over screen gives way to the menu and the high-score table.
 */
final class AnimationTask extends TimerTask
{
    private final GameWorld game;
    private final Sprite sprite;
    private final int mode;
    private final int enemyIndex;
    private int step;
    /**
     * The melon's vertical speed; negative rises.
     */
    private int melonSpeedY;

    AnimationTask(final GameWorld game, final Sprite sprite, final int mode) {
        this(game, sprite, mode, -1);
    }

    AnimationTask(final GameWorld game, final Sprite sprite, final int mode, final int enemyIndex) {
        this.game = game;
        this.sprite = sprite;
        this.mode = mode;
        this.enemyIndex = enemyIndex;
        this.melonSpeedY = mode == 3 ? -6 : -4;
    }

    public final void run() {
        switch (mode) {
            case 1: {
                sprite.setVisible(true);
                cancel();
                break;
            }
            case 2: {
                playOnce(false);
                break;
            }
            case 3:
            case 5: {
                flyMelon();
                break;
            }
            case 4:
            case 7:
            case 8: {
                playOnce(true);
                break;
            }
            case 6: {
                if (playOnce(true)) {
                    // The game thread swaps the player's sprite in updateGame, which holds the
                    // same lock, so the two swaps never interleave.
                    synchronized (game) {
                        if (GameWorld.lives >= 0) {
                            game.player.reset();
                            game.player.setPosition(0, 0);
                            for (int i = 0; i < GameWorld.chunkCount; ++i) {
                                GameWorld.fillChunk(i, GameWorld.chunks[i]);
                            }
                        }
                        // Also after the last life, so that the next game's player is not hidden.
                        GameWorld.playerSprite.setVisible(true);
                    }
                }
                break;
            }
            case 10: {
                cancel();
                reviveEnemy();
                break;
            }
            case 11: {
                cancel();
                GameStore.recordScore(GameWorld.killScore);
                game.midlet.showMenu();
                break;
            }
        }
    }

    /**
     * Shows the sprite's frames in sequence order, then hides it or returns it to its first frame.
     * Returns true on the run that ends the task.
     */
    private boolean playOnce(final boolean hide) {
        if (step < sprite.getFrameSequenceLength()) {
            sprite.setFrame(step++);
            return false;
        }
        if (hide) {
            sprite.setVisible(false);
        }
        else {
            sprite.setFrame(0);
        }
        cancel();
        return true;
    }

    /**
     * Moves the melon one step along its arc. The strong throw is faster and rises higher, so it
     * flies further. checkMelonHits hides the melon when it hits.
     */
    private void flyMelon() {
        if (sprite.isVisible()) {
            final int speedX = mode == 3 ? 8 : 5;
            sprite.move(GameWorld.lastFacingRight ? speedX : -speedX, melonSpeedY);
            ++melonSpeedY;
            sprite.nextFrame();
            final boolean offScreen = sprite.getX() + sprite.getWidth() < game.cameraX || sprite.getX() > game.cameraX + GameWorld.screenWidth;
            if (!offScreen && sprite.getY() + sprite.getHeight() <= GameWorld.playerSprite.getY() + GameWorld.playerSprite.getHeight()) {
                return;
            }
        }
        sprite.setVisible(false);
        GameWorld.strongAttack = false;
        cancel();
    }

    /**
     * Brings the enemy at enemyIndex back where it was, with its stage's full strength, if that
     * pool entry is still hidden.
     */
    private void reviveEnemy() {
        if (enemyIndex >= game.enemies.size()) {
            return;
        }
        final CharacterSprite enemy = (CharacterSprite)game.enemies.elementAt(enemyIndex);
        if (enemy.sprite.isVisible()) {
            return;
        }
        final int x = enemy.sprite.getX();
        final int y = enemy.sprite.getY();
        if (GameWorld.smallScreen) {
            // setStage makes a new sprite on this screen, which takes the old one's layer.
            GameWorld.layers.remove(enemy.sprite);
            enemy.setStage(enemy.stage);
            GameWorld.layers.insert(enemy.sprite, game.spriteLayerBase - 2);
        }
        else {
            enemy.setStage(enemy.stage);
        }
        enemy.sprite.setPosition(x, y);
        enemy.computeEdges();
    }
}
