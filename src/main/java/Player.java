import javax.microedition.lcdui.game.Sprite;

/**
 * Player state and physics for one controllable sprite. jumpState and frameSequences are static,
 * so all Player instances share them. Building a Player on the small screen (smallScreen) replaces
 * the sequences for every instance.
 */
public final class Player
{    
    // Collision and physics control
    private int angle = 0;
    /**
     * When false, update() skips the ground checks. Landing or walking off an edge then never
     * changes jumpState.
     */
    boolean collisionEnabled = true;
    
    // Reference points for collision detection
    int leftOffset = 20;
    /**
     * Horizontal pixel offset from posX of the rightward wall probe and the second ground probe.
     */
    int rightOffset = 30;  
    /**
     * Pixels the feet may sink into a landing tile. It stays 0 until applyDifficultyPadding sets
     * it per map type.
     */
    private int padding = 0; 
    
    // Movement constants
    static int GROUND_STATE = 2;
    static int MOVE_SPEED = 3;
    /**
     * Largest downward velocityY that gravity builds in FALLING_STATE. A jump starts one step
     * beyond it, at -11.
     */
    private static int FALL_LIMIT = 10; // pixels per update
    /**
     * A jump stays in RISING_STATE until velocityY rises to this value. From -11 at gravity 1 that
     * takes 7 updates, and one more update switches to FALLING_STATE without adding gravity.
     */
    private static int RISE_LIMIT = -4; // pixels per update
    
    // Animation constants
    static int RISING_STATE = 0;
    static int FALLING_STATE = 1;
    static int STANDING_INDEX = 2;
    private static int STRIKE_INDEX = 3;
    private static int GRENADE_STRIKE_INDEX = 4;
    private static int ROCKET_STRIKE_INDEX = 5;
    /**
     * Indexed by the *_INDEX constants. Index 0 is used on a jump, on respawn and on reset.
     */
    static int[][] frameSequences = {
            { 12 },
            { 14 },
            {  0,  1,  2,  3,  4 },
            {  9, 11 },
            {  6,  8 },
            { 26, 28 },
            { 15, 16, 17, 18, 19, 20, 21 } };
    
    // Character jump state: on the ground, rising or falling
    static int jumpState = GROUND_STATE;    
    /**
     * Set by update() when posY passes screenHeight, by takeDamage below zero and by the map type 2
     * tile 37 check. Only reset() clears it.
     */
    boolean dead = false;
    
    // Position and movement
    private int posX = 0;
    int posY = 0;
    public int velocityX;
    public int velocityY;
    private int gravity = 0;
    
    // Health system
    int maxHealth = 0;
    /**
     * Field initializers run before the constructor body, so this is 0 until the constructor
     * assigns it.
     */
    public int health = maxHealth;
    
    // Character sprite
    Sprite sprite = null;
    
    // Animation control
    private int frameCounter = 0;
    /**
     * Holds the last changeState action (1, 4 or 5), or STANDING_INDEX after action 7. Action 2
     * also sets 4.
     */
    int state;
    private boolean moving = false;
    /**
     * posX from the previous update, compared to choose the facing direction.
     */
    private int lastPosX = 0;
    
    /**
     * Constructor for Player character
     * 
     * @param sprite Initial character sprite
     * @param level Unused
     */
    public Player(Sprite sprite, int level) 
    {
        // The sprite must not be null. reset() runs last because it reads frameSequences[0] and
        // maxHealth, both set above, and in enhanced mode it replaces this sprite.
        this.sprite = sprite;
        
        // Set reference pixel near the center of the sprite
        this.sprite.defineReferencePixel(this.sprite.getWidth() / 2 - 2, this.sprite.getHeight() / 2);
        
        // Initialize character stats
        maxHealth = 100;
        health = maxHealth;
        gravity = 1;
        velocityY = 0;
        velocityX = 2;
        
        // Enhanced graphics use separate sprite sheets with shorter frame sequences
        if (GameWorld.smallScreen)
        {
            // Replaced before reset() so that reset picks its sequence from this table.
            frameSequences = new int[][] { 
                    { 1},
                    { 1},
                    { 0, 1, 2, 3, 4 },
                    {  0, 2 },
                    {  0, 2 },
                    {  0, 2},
                    {  0, 1, 2 } };
        }
        
        // Reset character to initial state
        reset();
    }
    
    /**
     * Handle character movement and animation
     * 
     * @param newState Action state (joystick or key action)
     */
    public final void changeState(int newState)
    {
        // Handles one input action per call. Only actions 4 and 5 set moving, so velocityX is
        // zeroed at the end otherwise. Horizontal speed lasts only while left or right keeps being
        // sent, and unlisted actions only advance frameCounter.
        if (GameWorld.smallScreen)
        {
            frameCounter++;
            moving = false;
            
            switch (newState)
            {
                case 1:
                    // Action 1 is ignored while airborne (RISING_STATE or FALLING_STATE).
                    if (jumpState == RISING_STATE || jumpState == FALLING_STATE)
                    {
                        break;
                    }
                    
                    // The sprite is swapped once on entering state 1. Repeated calls only hide the
                    // overlay and animate.
                    if (state != 1)
                    {
                        state = 1;
                        if (GameWorld.weaponMode == 1)
                        {
                            useRocketStrikeSprite();
                        }
                        else if (GameWorld.weaponMode == 3)
                        {
                            useGrenadeStrikeSprite();
                        }
                        else
                        {
                            useStrikeSprite();
                        }
                    }
                    
                    GameWorld.gunSprite.setVisible(false);
                    
                    // frameCounter is incremented on entry, so this advances every fourth call.
                    if (frameCounter > 3)
                    {
                        sprite.nextFrame();
                        frameCounter = 0;
                    }
                    break;
                    
                case 2:
                    // Set even when no jump starts, so a jump request always ends the state 1
                    // pose.
                    state = 4;
                    // A jump starts only from GROUND_STATE, the state set on landing. velocityY
                    // becomes -11.
                    if (jumpState == GROUND_STATE)
                    {
                        jumpState = RISING_STATE;
                        velocityY = -FALL_LIMIT - 1;
                        // No position is set on the new sprite here. update() places it.
                        respawnSprite();
                    }
                    break;
                    
                case 4:
                    if (state == 1)
                    {
                        // Leaving state 1 restores the standing sprite before moving.
                        useStandingSprite();
                    }
                    
                    moving = true;
                    sprite.setTransform(Sprite.TRANS_MIRROR);
                    if (GameWorld.facingRight)
                    {
                        // At a turn from right to left this nudge changes posX directly, before
                        // update() applies the wall clamps and map bounds to velocityX.
                        posX -= 4;
                    }
                    state = 4;
                    velocityX = -MOVE_SPEED;
                    
                    // The walk frame advances every second call, and only while in GROUND_STATE.
                    if (frameCounter > 1 && jumpState == GROUND_STATE)
                    {
                        sprite.nextFrame();
                        frameCounter = 0;
                    }
                    break;
                    
                case 5:
                    if (state == 1)
                    {
                        useStandingSprite();
                    }
                    
                    state = 5;
                    moving = true;
                    sprite.setTransform(Sprite.TRANS_NONE);
                    if (!GameWorld.facingRight)
                    {
                        // Same direct nudge as the left case, 7 pixels right at a turn from left.
                        posX += 7;
                    }
                    velocityX = MOVE_SPEED;
                    
                    if (frameCounter > 1 && jumpState == GROUND_STATE)
                    {
                        sprite.nextFrame();
                        frameCounter = 0;
                    }
                    break;
                    
                case 7:
                    velocityX = 0;
                    if (jumpState == GROUND_STATE)
                    {
                        useStandingSprite();
                    }
                    state = STANDING_INDEX;
                    // The sequence restarts at its first frame even when no sprite was swapped.
                    sprite.setFrame(0);
                    break;
            }
            
            if (!moving)
            {
                velocityX = 0;
            }
        }
        else
        {
        // Same rules as the enhanced branch, but it changes frame sequences on one sprite instead
        // of swapping Sprite objects.
        frameCounter++;
        moving = false;
        
        switch (newState)
        {
            case 1:
                if (jumpState == RISING_STATE || jumpState == FALLING_STATE)
                {
                    break;
                }
                
                if (state != 1)
                {
                    state = 1;
                    if (GameWorld.weaponMode == 1)
                    {
                        sprite.setFrameSequence(frameSequences[ROCKET_STRIKE_INDEX]);
                    }
                    else if (GameWorld.weaponMode == 3)
                    {
                        sprite.setFrameSequence(frameSequences[GRENADE_STRIKE_INDEX]);
                    }
                    else
                    {
                        sprite.setFrameSequence(frameSequences[STRIKE_INDEX]);
                    }
                }
                
                GameWorld.gunSprite.setVisible(false);
                
                if (frameCounter > 3)
                {
                    sprite.nextFrame();
                    frameCounter = 0;
                }
                break;
                
            case 2:
                state = 4;
                if (jumpState == GROUND_STATE)
                {
                    jumpState = RISING_STATE;
                    // Same jump impulse. Sequence 0 stands in for the respawn sprite used in
                    // enhanced mode.
                    velocityY = -FALL_LIMIT - 1;
                    sprite.setFrameSequence(frameSequences[0]);
                    sprite.setFrame(0);
                }
                break;
                
            case 4:
                if (state == 1)
                {
                    sprite.setFrameSequence(frameSequences[STANDING_INDEX]);
                }
                
                moving = true;
                sprite.setTransform(Sprite.TRANS_MIRROR);
                if (GameWorld.facingRight)
                {
                    posX -= 4;
                }
                state = 4;
                velocityX = -MOVE_SPEED;
                
                if (frameCounter > 1 && jumpState == GROUND_STATE)
                {
                    sprite.nextFrame();
                    frameCounter = 0;
                }
                break;
                
            case 5:
                if (state == 1)
                {
                    sprite.setFrameSequence(frameSequences[STANDING_INDEX]);
                }
                
                state = 5;
                moving = true;
                sprite.setTransform(Sprite.TRANS_NONE);
                if (!GameWorld.facingRight)
                {
                    posX += 7;
                }
                velocityX = MOVE_SPEED;
                
                if (frameCounter > 1 && jumpState == GROUND_STATE)
                {
                    sprite.nextFrame();
                    frameCounter = 0;
                }
                break;
                
            case 7:
                velocityX = 0;
                if (jumpState == GROUND_STATE)
                {
                    sprite.setFrameSequence(frameSequences[STANDING_INDEX]);
                }
                state = STANDING_INDEX;
                sprite.setFrame(0);
                break;
        }
        
        if (!moving)
        {
            velocityX = 0;
        }
        }
    }

    /**
     * Update character physics and state
     */
    public final void update()
    {
        // Order matters. Gravity changes velocityY, walls clamp velocityX before posX moves, and
        // ground checks may shorten velocityY before posY moves, so neither move overshoots a
        // tile.
        if (GameWorld.smallScreen)
        {
            // Advance animation after landing
            if ((jumpState == RISING_STATE || jumpState == FALLING_STATE) && GameWorld.pendingFrameAdvance && sprite.getFrame() == 0)
            {
                // The flag is consumed only while airborne and on frame 0. Otherwise it stays set
                // for a later update.
                sprite.nextFrame();
                GameWorld.pendingFrameAdvance = false;
            }

            // Apply gravity when active
            if (jumpState == RISING_STATE && velocityY < RISE_LIMIT)
            {
                // Rising phase. angle is held at 0, so horizontal movement is never blocked while
                // rising.
                velocityY += gravity;
                angle = 0;
            }
            else if (jumpState == FALLING_STATE && velocityY < FALL_LIMIT)
            {
                velocityY += gravity;
                // angle accumulates horizontal speed while falling. At MOVE_SPEED 3 in one
                // direction it reaches 45 after 15 updates, which freezes horizontal movement
                // until a landing or jump resets it.
                angle += velocityX;
            }
            else if (velocityY >= RISE_LIMIT && jumpState == RISING_STATE)
            {
                // No gravity is added on this update. The falling branch starts on the next one.
                jumpState = FALLING_STATE;
            }
            else if (jumpState == GROUND_STATE)
            {
                // While in GROUND_STATE, vertical speed and angle are cleared on every update.
                velocityY = 0;
                angle = 0;
            }

            // Check for wall collisions
            if (velocityX > 0)
            {
                // Adjust collision based on map type
                if (GameWorld.levelMode == 3)
                {
                    // The right probe uses rightOffset as its horizontal distance from posX, 26
                    // or 35 pixels depending on map type.
                    clampRightWall(rightOffset - 4);
                }
                else
                {
                    clampRightWall(rightOffset + 5);
                }
            }
            else if (velocityX < 0)
            {
                if (!GameWorld.facingRight)
                {
                    // The left probe sits 23 pixels from posX, or 15 when still facing right.
                    clampLeftWall(leftOffset + 3);
                }
                else
                {
                    clampLeftWall(leftOffset - 5);
                }
            }

            // Apply horizontal movement if within map bounds and angle limits
            if (posX + velocityX + 15 >= 0 && posX + velocityX + 35 < GameWorld.mapColumns * GameWorld.tileWidth && angle < 45 && angle > -45)
            {
                // Keeps posX+15 at or above 0 and posX+35 below the map width. For example, 20
                // columns of 16 pixels allow posX up to 284.
                posX += velocityX;
            }

            // Check ground collision
            if (collisionEnabled)
            {
                if (GameWorld.facingRight)
                {
                    // && short-circuits, so the second probe, with its clamp and tile 37 check,
                    // runs only when the first is clear. Both must be clear to start falling.
                    if (checkClearAt(leftOffset) && checkClearAt(rightOffset - 8))
                    {
                        // Starting a fall from GROUND_STATE swaps back to the respawn sprite.
                        if (jumpState == GROUND_STATE) respawnSprite();
                        jumpState = FALLING_STATE;
                    }
                }
                else
                {
                    if (checkClearAt(leftOffset + 5) && checkClearAt(rightOffset + 5))
                    {
                        if (jumpState == GROUND_STATE) respawnSprite();
                        jumpState = FALLING_STATE;
                    }
                }
            }

            // Apply vertical movement
            posY += velocityY;

            // Update sprite position
            updateSpritePosition();

            // Update facing direction
            if (lastPosX < posX) GameWorld.setFacing(true);
            else if (lastPosX > posX) GameWorld.setFacing(false);

            // Check for death conditions
            if (posY > GameWorld.screenHeight) dead = true;

            // Facing above compares against this value from the previous update, so it also
            // reflects changeState nudges. It does not change when posX is equal.
            lastPosX = posX;
        }
        else
        {
                // Advance animation after landing
                if ((jumpState == RISING_STATE || jumpState == FALLING_STATE) && GameWorld.pendingFrameAdvance && sprite.getFrame() == 0)
                {
                    sprite.nextFrame();
                    GameWorld.pendingFrameAdvance = false;
                }

                // Apply gravity when active
                if (jumpState == RISING_STATE && velocityY < RISE_LIMIT)
                {
                    velocityY += gravity;
                    angle = 0;
                }
                else if (jumpState == FALLING_STATE && velocityY < FALL_LIMIT)
                {
                    velocityY += gravity;
                    angle += velocityX;
                }
                else if (velocityY >= RISE_LIMIT && jumpState == RISING_STATE)
                {
                    jumpState = FALLING_STATE;
                }
                else if (jumpState == GROUND_STATE)
                {
                    velocityY = 0;
                    angle = 0;
                }

                // Check for wall collisions
                if (velocityX > 0)
                {
                    // Adjust collision based on map type
                    if (GameWorld.levelMode == 3)
                    {
                        clampRightWall(rightOffset - 4);
                    }
                    else
                    {
                        clampRightWall(rightOffset + 5);
                    }
                }
                else if (velocityX < 0)
                {
                    if (!GameWorld.facingRight)
                    {
                        clampLeftWall(leftOffset + 3);
                    }
                    else
                    {
                        clampLeftWall(leftOffset - 5);
                    }
                }

                // Apply horizontal movement if within map bounds and angle limits
                if (posX + velocityX + 15 >= 0 && posX + velocityX + 35 < GameWorld.mapColumns * GameWorld.tileWidth && angle < 45 && angle > -45)
                {
                    posX += velocityX;
                }

                // Check ground collision
                if (collisionEnabled)
                {
                    if (GameWorld.facingRight)
                    {
                        if (isClearAt(leftOffset) && isClearAt(rightOffset - 8))
                        {
                            // Only the ground checks differ from the enhanced branch. The two
                            // branches must be kept in step.
                            if (jumpState == GROUND_STATE) sprite.setFrameSequence(frameSequences[0]);
                            jumpState = FALLING_STATE;
                        }
                    }
                    else
                    {
                        if (isClearAt(leftOffset + 5) && isClearAt(rightOffset + 5))
                        {
                            if (jumpState == GROUND_STATE) sprite.setFrameSequence(frameSequences[0]);
                            jumpState = FALLING_STATE;
                        }
                    }
                }

                // Apply vertical movement
                posY += velocityY;

                // Update sprite position
                updateSpritePosition();

                // Update facing direction
                if (lastPosX < posX) GameWorld.setFacing(true);
                else if (lastPosX > posX) GameWorld.setFacing(false);

                // Check for death conditions
                if (posY > GameWorld.screenHeight) dead = true;

                lastPosX = posX;
            }
        }
    

    /**
     * Check if the player's body is clear of obstacles at given points
     * 
     * @param horizontalPosition horizontal position to check from player's left edge
     * @return true if the player can stand at this position
     */
        private boolean isClearAt(int horizontalPosition) 
    {
        // Allow passing through platforms while jumping
        if (velocityY < 0) return false;

        // Returns true only when the tile below the probe is not a landing tile. It returns false
        // while rising, outside the map (tileAt throws) or on a landing tile. On a landing tile
        // it also clamps velocityY onto the tile and sets GROUND_STATE.
        int tile = 0;

        // Tile column under the checked point
        int rightPos = (posX + horizontalPosition) / GameWorld.tileWidth;

        // Calculate top/bottom positions with scrolling offset
        int topPos = -GameWorld.screenHeight + GameWorld.tileHeight * GameWorld.mapRows + posY;
        // Row of the feet, less padding. The tile tested is in the row below it.
        int bottomPos = (topPos + sprite.getHeight() - padding) / GameWorld.tileHeight;

        // Check bottom-center collision (used for standing)
        try
        {
            tile = GameWorld.tileAt(rightPos, bottomPos + 1);
        }
        catch (Exception e)
        {
            return false;
        }

        // Landing tile logic per map type
        boolean landing = false;
        switch(GameWorld.levelMode)
        {
            // This list must match isLandingTile, which checkClearAt uses for the same test. Map
            // types other than 1 to 3 have no landing tiles.
            case 1: landing = (tile == 2 || tile == 1 || tile == 7 || tile == 6); break;
            case 2: landing = (tile >= 1 && tile <= 4); break;
            case 3: landing = (tile == 1 || tile == 4 || tile == 18 || tile == 7 || tile == 25 || tile == 27 || tile == 31 || tile == 33 || tile == 3); break;
        }

        if(landing)
        {
            // Adjust sprite position over landing tiles
            int tileFloorY = ( (bottomPos + 1) * GameWorld.tileHeight) + GameWorld.screenHeight - (GameWorld.tileHeight * GameWorld.mapRows) + padding - 1;
            // tileFloorY is the last pixel above row bottomPos+1 in screen space, lowered by
            // padding. Example: tileHeight 16, screenHeight 320 over 20 rows, padding 0, height 32,
            // posY 40 gives bottomPos 4 and tileFloorY 79. velocityY is then capped at 7, so posY
            // ends at 47.
            if(velocityY > tileFloorY - posY - sprite.getHeight()) 
            {
                velocityY = tileFloorY - posY - sprite.getHeight();
                if (jumpState != GROUND_STATE) sprite.setFrameSequence(frameSequences[STANDING_INDEX]);
                // Only the first overlap changes the sequence. Landing again while already in
                // GROUND_STATE keeps it.
                jumpState = GROUND_STATE;
            }
            return false;
        }

        // Map type 2: tile 37 near the feet ends the game
        if(GameWorld.levelMode == 2)
        {
            rightPos = (posX + horizontalPosition) / GameWorld.tileWidth;
            // The row 10 pixels above the feet and the row below it are both tested. Lookup errors
            // are only printed.
            int footRow = (-GameWorld.screenHeight + GameWorld.tileHeight * GameWorld.mapRows + posY + sprite.getHeight() - 10) / GameWorld.tileHeight;

            try
            {
                if(GameWorld.tileAt(rightPos, footRow) == 37)
                    dead = true;
                else if(GameWorld.tileAt(rightPos, footRow+1) == 37)
                    dead = true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }


        // Not on a landing tile
        return true;

    }
    
    // Clear checks
    private boolean checkClearAt(int horizontalPosition) {
        // If the sprite is moving up, ignore tile collision
        if (velocityY < 0) {
            return false;
        }

        // Same rules as isClearAt, using isLandingTile, and it swaps Sprite objects on landing.
        int tileValue = 0;

        // Tile column under the checked point
        int rightTile = (posX + horizontalPosition) / GameWorld.tileWidth;

        // Calculate vertical position with scroll and offset
        int topTile = -GameWorld.screenHeight + GameWorld.tileHeight * GameWorld.mapRows + posY;
        int bottomTile = (topTile + sprite.getHeight() - padding) / GameWorld.tileHeight;

        // Check bottom-center collision (used for standing)
        try {
            tileValue = GameWorld.tileAt(rightTile, bottomTile + 1);
        } catch (Exception e) {
            return false;
        }

        // Handle overlap with landing tiles
        if (isLandingTile(tileValue)) {
            // Position sprite just above the tile
            int newFloor = (bottomTile + 1) * GameWorld.tileHeight + GameWorld.screenHeight
                    - GameWorld.tileHeight * GameWorld.mapRows + padding - 1;

            // Reduce velocityY if it will cause overlap
            if (velocityY > newFloor - posY - sprite.getHeight()) {
                velocityY = newFloor - posY - sprite.getHeight();

                if (jumpState != GROUND_STATE) {
                    useStandingSprite();
                }
                jumpState = GROUND_STATE;
            }

            return false; // Sprite stands above the tile
        }

        // Map type 2: tile 37 near the feet ends the game
        if (GameWorld.levelMode == 2) {
            rightTile = (posX + horizontalPosition) / GameWorld.tileWidth;
            int footRow = (-GameWorld.screenHeight + GameWorld.tileHeight * GameWorld.mapRows + posY + sprite.getHeight() - 10) / GameWorld.tileHeight;
            
            try
            {
                if(GameWorld.tileAt(rightTile, footRow) == 37)
                    dead = true;
                else if(GameWorld.tileAt(rightTile, footRow+1) == 37)
                    dead = true;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }            
        }


        // Not on a landing tile
        return true;
    }

    /**
     * Shortens rightward velocityX so the probe stops on the last pixel before a blocking tile in
     * the next column, then zeroes it if the probe's own tile blocks. Rows use the feet row
     * without padding. If the first lookup is outside the map, the second check is skipped too.
     */
    private void clampRightWall(int horizontalPosition) {
        int tileValue = 0;

        // Sprite's horizontal and vertical position in tiles
        int rightTile = (posX + horizontalPosition) / GameWorld.tileWidth;
        int topTile = -GameWorld.screenHeight + GameWorld.tileHeight * GameWorld.mapRows + posY;
        int bottomTile = (topTile + sprite.getHeight()) / GameWorld.tileHeight;

        // --------------------------
        // Check one tile to the right
        try {
            tileValue = GameWorld.tileAt(rightTile + 1, bottomTile);
        } catch (Exception e) {
            return; // Ignore if outside map bounds
        }

        if (isSolidRight(tileValue)) {
            // Example: tileWidth 16 and rightTile 5 give wallPixel 95. A probe at 93 with
            // velocityX 3 gets velocityX 2.
            int wallPixel = (rightTile + 1) * GameWorld.tileWidth - 1;
            if (posX + horizontalPosition <= wallPixel && posX + velocityX + horizontalPosition > wallPixel) {
                velocityX = wallPixel - posX - horizontalPosition;
            }
        }

        // --------------------------
        // Check directly in the tile the sprite is occupying
        try {
            tileValue = GameWorld.tileAt(rightTile, bottomTile);
        } catch (Exception e) {
            return; // Ignore if outside map bounds
        }

        if (isSolidRight(tileValue)) {
            // Stop movement to the right
            if (velocityX > 0) {
                velocityX = 0;
            }
        }
    }

    /**
     * Mirror of clampRightWall, but the stop pixel is the second pixel of the probe's own column.
     */
    private void clampLeftWall(int horizontalPosition) {
        int tileValue = 0;

        // Sprite's horizontal and vertical position in tiles
        int leftTile = (posX + horizontalPosition) / GameWorld.tileWidth;
        int topTile = -GameWorld.screenHeight + GameWorld.tileHeight * GameWorld.mapRows + posY;
        int bottomTile = (topTile + sprite.getHeight()) / GameWorld.tileHeight;

        // --------------------------
        // Check one tile to the left
        try {
            tileValue = GameWorld.tileAt(leftTile - 1, bottomTile);
        } catch (Exception e) {
            return; // Ignore if outside map bounds
        }

        if (isSolidLeft(tileValue)) {
            // Example: tileWidth 16 and leftTile 5 give wallPixel 81. A probe at 83 with velocityX
            // -3 gets -2.
            int wallPixel = leftTile * GameWorld.tileWidth + 1;
            if (posX + horizontalPosition >= wallPixel && posX + horizontalPosition + velocityX < wallPixel) {
                velocityX = wallPixel - posX - horizontalPosition;
            }
        }

        // --------------------------
        // Check directly in the tile the sprite is occupying
        try {
            tileValue = GameWorld.tileAt(leftTile, bottomTile);
        } catch (Exception e) {
            return; // Ignore if outside map bounds
        }

        if (isSolidLeft(tileValue)) {
            // Stop movement to the left
            if (velocityX < 0) {
                velocityX = 0;
            }
        }
    }
    
    /**
     * Get current X position
     */
    
    final int getPosX()
    {
        return posX;
    }
    
        
    /**
     * Get current Y position
     */   
    final int getPosY()
    {
        return posY;
    }
    
    /**
     * Get sprite height for positioning
     */
    final int getSpriteHeight()
    {
        return sprite.getHeight();
    }
    
    /**
     * Get current health points
     */
    final int getHealth()
    {
        return health;
    }
    
    /**
     * Set character position
     * 
     * @param x New X position
     * @param y New Y position
     */
    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
        updateSpritePosition();
    }
    
    /**
     * Apply damage to character
     */

    
    public final void takeDamage(int amount)
    {
        // health may go negative. dead is set only below 0, so damage that brings health
        // exactly to 0 does not end the game.
        health -= amount;
        
        if (health < 0)
        {
            dead = true;
        }
    }
    
    /**
     * Reset character to initial state
     */
    
    final void reset()
    {
        // Both branches set FALLING_STATE, so the player falls until a landing check succeeds. Both
        // also restore health and clear dead.
        if (GameWorld.smallScreen)
        {
            jumpState = FALLING_STATE;
            velocityY = 0;
            
            try
            {
                boolean wasVisible = sprite.isVisible();
                GameWorld.layers.remove(sprite);
                sprite = new Sprite(GameWorld.sprites.createSprite(1));
                // Inserted at layer index 0, while the other sprite swaps use index 1.
                GameWorld.layers.insert(sprite, 0);
                GameWorld.playerSprite = sprite;
                sprite.defineReferencePixel(sprite.getWidth() / 2 - 2, sprite.getHeight() / 2);
                sprite.setFrameSequence(frameSequences[0]);
                sprite.setPosition(posX, posY);
                sprite.setVisible(wasVisible);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            health = maxHealth;
            dead = false;
        }
        else
        {
            jumpState = FALLING_STATE;
            velocityY = 0;
            sprite.setFrameSequence(frameSequences[0]);
            health = maxHealth;
            dead = false;
        }
    }
    
    /**
     * Update sprite position based on character position
     */

    private void updateSpritePosition()
    {
        sprite.setPosition(posX, posY);
    }
    
    /**
     * Heal character health
     */
    
    final void heal(int amount)
    {
        // Capped at maxHealth. There is no lower bound for a negative amount.
        health += amount;
        
        if (health > maxHealth)
        {
            health = maxHealth;
        }
    }

    /**
     * Landing tiles per map type. This must match the list in isClearAt.
     */
    private static boolean isLandingTile(int tile) {
        if (GameWorld.levelMode == 1) {
            if (tile == 2 || tile == 1 || tile == 7 || tile == 6) {
                return true;
            }
        }
        else if (GameWorld.levelMode == 2)
        {
            if (tile >= 1 && tile <= 4) {
                return true;
            }
        }
        else if (GameWorld.levelMode == 3) {
            if (tile == 1 || tile == 4 || tile == 18 || tile == 7 || tile == 25 || tile == 27 || tile == 31 || tile == 33 || tile == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determine if the given tile value blocks the player's right movement.
     */
    private static boolean isSolidRight(int tile)
    {
        if (GameWorld.levelMode == 1)
        {
            if (tile == 7) return true; // only tile 7 blocks rightward movement on map type 1
        }
        else if (GameWorld.levelMode == 2)
        {
            // Map type 2 has no blocking walls.
            return(false);
        }
        else if (GameWorld.levelMode == 3)
        {
            // On map type 3, tile 2 blocks only rightward movement.
            if (tile == 2 || tile == 3 || tile == 8) return true;
        }

        return false;
    }

    /**
     * Determine if the given tile value blocks the player's left movement.
     */
    private static boolean isSolidLeft(int tile) {
        if (GameWorld.levelMode == 1) {
            if (tile == 7) return true;
        }
        else if (GameWorld.levelMode == 2)
        {
            return(false);
        }
        else if (GameWorld.levelMode == 3)
        {
            if (tile == 8 || tile == 3 ) return true;
        }

        return false;
    }

    
    /**
     * Other map types leave padding unchanged.
     */
    final void applyDifficultyPadding()
    {
        switch (GameWorld.levelMode)
        {
            case 1:
                padding = 0;
                break;
                
            case 2:
                padding = 5;
                break;
                
            case 3:
                padding = 13;
                break;
        }
    }
    
    /**
     * Respawn character with current sprite
     */
    
    final void respawnSprite()
    {
        try
        {
            // Visibility is read before removal and reapplied to the new sprite.
            // GameWorld.playerSprite is repointed, so other references to the old Sprite become
            // stale. Errors are only printed.
            boolean wasVisible = sprite.isVisible();
            GameWorld.layers.remove(sprite);
            sprite = new Sprite(GameWorld.sprites.createSprite(1));
            GameWorld.layers.insert(sprite, 1);
            GameWorld.playerSprite = sprite;
            sprite.defineReferencePixel(sprite.getWidth() / 2 - 2, sprite.getHeight() / 2);
            // No position is set here. update() places the sprite after the ground checks.
            sprite.setFrameSequence(frameSequences[0]);
            sprite.setVisible(wasVisible);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Change to standing sprite
     */
    
    final void useStandingSprite()
    {
        try
        {
            boolean wasVisible = sprite.isVisible();
            GameWorld.layers.remove(sprite);
            sprite = new Sprite(GameWorld.sprites.createSprite(0));
            GameWorld.layers.insert(sprite, 1);
            GameWorld.playerSprite = sprite;
            sprite.defineReferencePixel(sprite.getWidth() / 2 - 2, sprite.getHeight() / 2);
            sprite.setFrameSequence(frameSequences[STANDING_INDEX]);
            sprite.setPosition(posX, posY);
            sprite.setVisible(wasVisible);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Change to the strike sprite of weapons 0 and 2
     */
    
    private void useStrikeSprite()
    {
        try
        {
            boolean wasVisible = sprite.isVisible();
            GameWorld.layers.remove(sprite);
            sprite = new Sprite(GameWorld.sprites.createSprite(3));
            GameWorld.layers.insert(sprite, 1);
            GameWorld.playerSprite = sprite;
            sprite.defineReferencePixel(sprite.getWidth() / 2 - 2, sprite.getHeight() / 2);
            sprite.setFrameSequence(frameSequences[STRIKE_INDEX]);
            sprite.setPosition(posX, posY);
            sprite.setVisible(wasVisible);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Change to the grenade strike sprite
     */
    
    private void useGrenadeStrikeSprite()
    {
        try
        {
            boolean wasVisible = sprite.isVisible();
            GameWorld.layers.remove(sprite);
            sprite = new Sprite(GameWorld.sprites.createSprite(2));
            GameWorld.layers.insert(sprite, 1);
            GameWorld.playerSprite = sprite;
            sprite.defineReferencePixel(sprite.getWidth() / 2 - 2, sprite.getHeight() / 2);
            sprite.setFrameSequence(frameSequences[GRENADE_STRIKE_INDEX]);
            sprite.setPosition(posX, posY);
            sprite.setVisible(wasVisible);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Change to the rocket strike sprite
     */
    
    private void useRocketStrikeSprite()
    {
        try
        {
            boolean wasVisible = sprite.isVisible();
            GameWorld.layers.remove(sprite);
            sprite = new Sprite(GameWorld.sprites.createSprite(4));            
            GameWorld.layers.insert(sprite, 1);
            GameWorld.playerSprite = sprite;
            sprite.defineReferencePixel(sprite.getWidth() / 2 - 2, sprite.getHeight() / 2);
            sprite.setFrameSequence(frameSequences[ROCKET_STRIKE_INDEX]);
            sprite.setPosition(posX, posY);
            sprite.setVisible(wasVisible);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Without enhanced graphics this shows frame 14 of the current sheet. With them it swaps to
     * sprite set 1 showing frame 3.
     */
    final void useDeathSprite()
    {
        if (!GameWorld.smallScreen)
        {
            sprite.setFrameSequence(new int[] { 14 });
            return;
        }

        try
        {
            boolean wasVisible = sprite.isVisible();
            GameWorld.layers.remove(sprite);

            sprite = new Sprite(GameWorld.sprites.createSprite(1));

            // Single-frame sequence
            sprite.setFrameSequence(new int[] { 3 });

            GameWorld.layers.insert(sprite, 1);
            GameWorld.playerSprite = sprite;

            sprite.defineReferencePixel(sprite.getWidth() / 2 - 2, sprite.getHeight() / 2);
            sprite.setPosition(posX, posY);
            sprite.setVisible(wasVisible);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
