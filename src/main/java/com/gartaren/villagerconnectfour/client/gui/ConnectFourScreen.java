package com.gartaren.villagerconnectfour.client.gui;

import com.gartaren.villagerconnectfour.connectfour.Board;
import com.gartaren.villagerconnectfour.net.ConnectFourDropC2S;
import com.gartaren.villagerconnectfour.net.ConnectFourOutcome;
import com.gartaren.villagerconnectfour.net.ConnectFourResignC2S;
import com.gartaren.villagerconnectfour.net.ConnectFourStateS2C;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/** The board screen. It does not pause the game, so the world keeps running behind it. */
public class ConnectFourScreen extends Screen {


  private static final int SLAB = 0xFF2A4AA8;
  private static final int SLAB_EDGE = 0xFF1B2F6B;
  private static final int FRAME_OUTER = 0xFF141C34;
  private static final int COLUMN_TINT = 0x22FFFFFF;   //  translucent hover band over a column
  private static final int LAST_MOVE_TINT = 0x40FFE94D;
  private static final int REFUSED_TINT = 0x90FF3030;  //  a warning wash over a full column
  private static final int WIN_OUTLINE = 0xFFFFF2A0;
  private static final int PANEL = 0xE0242018;
  private static final int MUTED_TEXT = 0xFFB0A890;

  /** Width reserved, in pixels, for the villager panel beside the board. */
  private static final int VILLAGER_PANEL_W = 70;
  /** Width reserved for the scrolling move list beside the board. */
  private static final int INFO_PANEL_W = 96;
  /** The cell size is kept between these bounds so boards stay legible yet still fit on screen. */
  private static final int MIN_CELL = 14;
  private static final int MAX_CELL = 30;

  /** How long a refused column stays washed in warning colour after a click that found it full. */
  private static final long REFUSED_FLASH_MS = 220;
  /** Alpha multiplier applied to discs that are not part of the winning four. */
  private static final float DIMMED = 0.55F;

  private final ClientConnectFourGame game;

  private int cell;
  private int boardX;
  private int boardY;
  private int villagerX;
  private int infoX;

  private Button actionButton;
  private boolean playedEndSound;

  /** The column flashed as full after a refused click. */
  private int refusedColumn = -1;
  private long refusedUntilMs;
  private DropAnimation falling;

  public ConnectFourScreen(ClientConnectFourGame game) {
    super(Component.translatable("villagerconnectfour.title", game.villagerName));
    this.game = game;
  }

  /** The session this screen is showing, so the client can match state packets to what is on screen. */
  public int gameId() {
    return game.gameId;
  }

  /** Applies a {@code ConnectFourStateS2C}: adopts the position and animates any newly added disc. */
  public void onServerState(ConnectFourStateS2C payload) {
    ConnectFourOutcome before = game.outcome;
    // The previous outcome is read first so the win sound fires only on the move into a finished
    // game.
    int added = game.applyServerState(payload);

    if (added >= 0) {
      // A disc was added; recover its height from the settled board.
      int row = rowOfLastDiscIn(added);
      boolean yellow = row >= 0 && game.isYellow(game.board.discAt(added, row));
      falling = new DropAnimation(added, Math.max(row, 0), yellow, game.geometry.height(), System.currentTimeMillis());
      ui(SoundEvents.WOOD_PLACE, 1.3F, 0.6F);
    }

    // playedEndSound limits the fanfare to one play per screen even if the server repeats a won
    // state.
    if (!before.isOver() && game.outcome == ConnectFourOutcome.PLAYER_WON && !playedEndSound) {
      playedEndSound = true;
      ui(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0F, 0.9F);
    }

    // A state packet can arrive before init has created the button.
    if (actionButton != null && game.outcome.isOver()) {
      actionButton.setMessage(Component.translatable("villagerconnectfour.close"));
    }
  }

  private int rowOfLastDiscIn(int column) {
    for (int row = game.geometry.height() - 1; row >= 0; row--) {
      if (game.board.discAt(column, row) != Board.EMPTY) {
        return row;
      }
    }

    return -1;
  }

  @Override
  protected void init() {
    int cols = game.geometry.width();
    int rows = game.geometry.height();

    // One extra row is reserved for the ghost row above the slab; the 90 pixels leave room for the
    // title, status line and button.
    int availH = (this.height - 90) / (rows + 1);
    int availW = (this.width - VILLAGER_PANEL_W - INFO_PANEL_W - 44) / cols;
    // A 480 by 270 screen with a 7 by 6 board gives availW 270 / 7 = 38 and availH 180 / 7 = 25,
    // so cell is 25. Below MIN_CELL the cell stays at 14 and the board may run off screen.
    this.cell = Math.clamp(Math.min(availH, availW), MIN_CELL, MAX_CELL);

    int boardW = cols * cell;
    // The 16 is the gap after the villager panel and the 8 the gap before the info panel; boardX
    // and infoX repeat these offsets. With cell 25 the cluster is 365 wide and starts at x 57.
    int clusterW = VILLAGER_PANEL_W + 16 + boardW + 8 + INFO_PANEL_W;
    int clusterX = Math.max(4, (this.width - clusterW) / 2);

    this.villagerX = clusterX;
    this.boardX = clusterX + VILLAGER_PANEL_W + 8 + 8;
    this.infoX = boardX + boardW + 8;

    int boardH = rows * cell;
    // The floor of 24 + cell keeps the ghost row and the title above it on screen; in the example
    // above boardY is 50.
    this.boardY = Math.max(24 + cell, (this.height - (boardH + 24 + 24)) / 2 + 14);

    // Both labels only close the screen; onClose sends the resignation while the game is still
    // running.
    this.actionButton = addRenderableWidget(Button.builder(
            Component.translatable(game.outcome.isOver() ? "villagerconnectfour.close" : "villagerconnectfour.resign"),
            b -> onClose()
    ).bounds(boardX + boardW - 60, boardY + boardH + 26, 60, 16).build());
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float dt) {
    super.extractRenderState(gg, mouseX, mouseY, dt);
    gg.nextStratum();

    gg.centeredText(font, title, this.width / 2, boardY - cell - 14, 0xFFFFFFFF);
    drawBoard(gg, mouseX, mouseY);
    drawVillagerPanel(gg, mouseX, mouseY);
    drawInfoPanel(gg);

    Component status = statusLine();
    gg.centeredText(font, status, boardX + (game.geometry.width() * cell) / 2, boardY + game.geometry.height() * cell + 15, MUTED_TEXT);

    if (game.outcome.isOver()) {
      drawEndBanner(gg);
    }
  }

  private void drawBoard(GuiGraphicsExtractor gg, int mouseX, int mouseY) {
    int cols = game.geometry.width();
    int rows = game.geometry.height();
    int right = boardX + cols * cell;
    int bottom = boardY + rows * cell;

    long now = System.currentTimeMillis();
    // The animation is dropped only after its squash time has also passed.
    if (falling != null && falling.finished(now)) {
      this.falling = null;
    }

    int hovered = hoveredColumn(mouseX, mouseY);

    //  frame, rim and slab
    gg.fill(boardX - 5, boardY - 5, right + 5, bottom + 5, FRAME_OUTER);
    gg.fill(boardX - 3, boardY - 3, right + 3, bottom + 3, SLAB_EDGE);
    gg.fill(boardX, boardY, right, bottom, SLAB);

    //  the column under the cursor, lifted faintly from the slab
    if (hovered >= 0) {
      // The band starts one cell above the slab so it also covers the ghost row.
      gg.fill(cellX(hovered), boardY - cell, cellX(hovered) + cell, bottom, COLUMN_TINT);
    }

    //  a briefly washed column where a full column was clicked
    if (refusedColumn >= 0 && now < refusedUntilMs) {
      gg.fill(cellX(refusedColumn), boardY, cellX(refusedColumn) + cell, bottom, REFUSED_TINT);
    }

    // Only a finished game has a winning line; every other disc is then dimmed.
    int[][] winners = game.outcome.isOver() ? game.board.winningLine() : null;

    for (int col = 0; col < cols; col++) {
      for (int row = 0; row < rows; row++) {
        int x = cellX(col);
        int y = cellY(row);
        Discs.hole(gg, x, y, cell);

        int disc = game.board.discAt(col, row);

        //  the disc still falling is drawn separately, below
        if (disc == Board.EMPTY || (falling != null && !falling.landed(now) && falling.column == col && falling.targetRow == row)) {
          continue;
        }

        float alpha = 1.0F;
        if (winners != null && !contains(winners, col, row)) {
          alpha = DIMMED;
        }

        Discs.draw(gg, game.isYellow(disc), x, y, cell, alpha);
      }
    }

    //  the four that won, ringed
    if (winners != null) {
      for (int[] xy : winners) {
        // Each entry is a column, row pair, the same layout contains reads.
        Discs.outline(gg, cellX(xy[0]), cellY(xy[1]), cell, WIN_OUTLINE);
      }
    }

    drawFallingDisc(gg, now);
    drawGhost(gg, hovered);
  }

  private void drawFallingDisc(GuiGraphicsExtractor gg, long now) {
    if (falling == null || falling.landed(now)) {
      return;
    }

    int x = cellX(falling.column);
    float row = falling.rowAt(now);
    // At the start rowAt equals the board height, which puts the disc at boardY - cell, the spot
    // of the ghost preview.
    int y = boardY + Math.round((game.geometry.height() - 1 - row) * cell);

    Discs.draw(gg, falling.yellow, x, y, cell, 1.0F);
  }

  /** A faint preview of the disc that would drop, hovering above the slab. */
  private void drawGhost(GuiGraphicsExtractor gg, int hovered) {
    if (hovered < 0 || !game.playerToMove || game.outcome.isOver()) {
      return;
    }

    if (!game.board.canPlay(hovered)) {
      return;
    }

    Discs.draw(gg, game.isYellow(game.playerColour()), cellX(hovered), boardY - cell, cell, 0.45F);
  }

  private static boolean contains(int[][] cells, int col, int row) {
    for (int[] cellPair : cells) {
      if (cellPair[0] == col && cellPair[1] == row) {
        return true;
      }
    }

    return false;
  }

  /** The villager, rendered as an entity in the same way it appears in an inventory. */
  private void drawVillagerPanel(GuiGraphicsExtractor gg, int mouseX, int mouseY) {
    int rows = game.geometry.height();
    int x2 = villagerX + VILLAGER_PANEL_W;
    int y2 = boardY + rows * cell;

    gg.fill(villagerX - 2, boardY - 2, x2 + 2, y2 + 2, FRAME_OUTER);
    gg.fill(villagerX, boardY, x2, y2, PANEL);

    if (game.villagerEntity != null && !game.villagerEntity.isRemoved()) {
      int size = (int) (rows * cell * 0.34F);
      InventoryScreen.extractEntityInInventoryFollowsMouse(gg, villagerX, boardY, x2, y2, size, 0.0625F, mouseX, mouseY, game.villagerEntity);
    }

    //  "thinking..." while it is the villager's turn
    if (!game.playerToMove && !game.outcome.isOver()) {
      // Cycles through zero to three dots, one step every 300 ms.
      int dots = (int) ((System.currentTimeMillis() / 300) % 4);
      gg.centeredText(font, Component.literal("thinking" + ".".repeat(dots)), villagerX + VILLAGER_PANEL_W / 2, y2 - 12, 0xFFFFF0A0);
    }

    gg.centeredText(font, Component.literal(game.villagerName), villagerX + VILLAGER_PANEL_W / 2, y2 + 4, 0xFFFFFFFF);
    gg.centeredText(font, Component.translatable("merchant.level." + game.villagerLevel), villagerX + VILLAGER_PANEL_W / 2, y2 + 14, MUTED_TEXT);
  }

  private void drawInfoPanel(GuiGraphicsExtractor gg) {
    int mini = 8;
    int row1 = boardY;
    Discs.draw(gg, game.isYellow(game.playerColour()), infoX, row1, mini, 1.0F);
    gg.text(font, Component.translatable("villagerconnectfour.info.you"), infoX + mini + 4, row1 + 1, 0xFFFFFFFF);
    if (game.playerIsFirst) gg.text(font, Component.translatable("villagerconnectfour.info.first"), infoX + mini + 4 + 22, row1 + 1, MUTED_TEXT);

    int row2 = boardY + 12;
    Discs.draw(gg, !game.isYellow(game.playerColour()), infoX, row2, mini, 1.0F);
    gg.text(font, Component.literal(game.villagerName), infoX + mini + 4, row2 + 1, MUTED_TEXT);

    int row3 = boardY + 26;
    gg.text(font, Component.translatable("villagerconnectfour.info.discs", String.valueOf(game.discs()), String.valueOf(game.capacity())), infoX, row3, MUTED_TEXT);

    //  the move list takes whatever vertical room is left, scrolling so the latest move stays visible
    int listTop = boardY + 14 + 26;
    // The list starts 40 pixels below boardY and the 44 keeps it within the board's height; 6 rows
    // of 25 give 106 pixels, so 10 lines of 10.
    int listH = game.geometry.height() * cell - 44;
    int linesVisible = Math.max(1, listH / 10);

    List<String> moves = moveLines();
    // Only the newest lines are drawn; older ones are skipped, keeping the latest move at the
    // bottom.
    int first = Math.max(0, moves.size() - linesVisible);
    for (int i = first; i < moves.size(); i++) {
      gg.text(font, moves.get(i), infoX + 2, listTop + (i - first) * 10, MUTED_TEXT);
    }
  }

  private List<String> moveLines() {
    int[] history = game.board.history();
    List<String> lines = new ArrayList<>();
    for (int i = 0; i < history.length; i += 2) {
      // Two history entries per numbered line, each shown one higher; history 3, 3, 2 gives "1. 4
      // 4" and "2. 3".
      String line = ((i / 2) + 1) + ". " + (history[i] + 1);
      if (i + 1 < history.length) {
        line += "  " + (history[i + 1] + 1);
      }
      lines.add(line);
    }

    return lines;
  }

  /** The end panel: big outcome title, the solved hint where it applies, and the close hint. */
  private void drawEndBanner(GuiGraphicsExtractor gg) {
    gg.nextStratum();

    int cx = boardX + (game.geometry.width() * cell) / 2;
    int cy = boardY + (game.geometry.height() * cell) / 2;
    int w = 130;

    gg.fill(0, 0, this.width, this.height, 0x70101010);

    // The hint appears only when the villager won at level 5 or above against a player who moved
    // second; the panel half-height grows from 26 to 38 to fit it.
    boolean solvedHint = game.outcome == ConnectFourOutcome.VILLAGER_WON && game.villagerLevel >= 5 && !game.playerIsFirst;
    int h = solvedHint ? 38 : 26;
    gg.fill(cx - w, cy - h, cx + w, cy + h, 0xF01E1A14);
    gg.fill(cx - w, cy - h, cx + w, cy - h + 2, SLAB_EDGE);
    gg.fill(cx - w, cy + h - 2, cx + w, cy + h, SLAB_EDGE);

    Component title = bannerTitle();
    gg.pose().pushMatrix();
    gg.pose().scale(2.0F, 2.0F);
    // The pose is scaled by two, so the coordinates are halved to land at cx and cy - h + 12 on
    // screen.
    gg.centeredText(font, title, cx / 2, (cy - h + 12) / 2, 0xFFFFE080);
    gg.pose().popMatrix();

    if (solvedHint) {
      gg.centeredText(font, Component.translatable("villagerconnectfour.banner.solved_hint"), cx, cy + 6, MUTED_TEXT);
    }

    gg.centeredText(font, Component.translatable("villagerconnectfour.banner.close_hint"), cx, cy + h - 12, MUTED_TEXT);
  }

  private Component bannerTitle() {
    return switch (game.outcome) {
      case PLAYER_WON -> Component.translatable("villagerconnectfour.banner.win");
      case VILLAGER_WON -> Component.translatable("villagerconnectfour.banner.loss");
      case PLAYER_RESIGNED -> Component.translatable("villagerconnectfour.status.resigned");
      case ABANDONED -> Component.translatable("villagerconnectfour.status.abandoned");
      default -> Component.translatable("villagerconnectfour.banner.draw");
    };
  }

  private Component statusLine() {
    // Any finished outcome leaves this line blank; the end banner shows the result instead.
    if (game.outcome != ConnectFourOutcome.ONGOING) {
      return Component.empty();
    }

    return game.playerToMove
        ? Component.translatable("villagerconnectfour.status.your_move")
        : Component.translatable("villagerconnectfour.status.thinking", game.villagerName);
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
    // Widgets get the click first, so a press on the action button is never read as a board click.
    if (super.mouseClicked(click, doubled)) {
      return true;
    }

    // Once the game is over, a click anywhere else closes the screen.
    if (game.outcome.isOver()) {
      onClose();
      return true;
    }

    // Only the left button plays, and only on the player's turn.
    if (click.button() != 0 || !game.playerToMove) {
      return false;
    }

    int column = hoveredColumn((int) click.x(), (int) click.y());
    if (column < 0) {
      return false;
    }

    //  a full column is not sent; it flashes and gives a muted knock instead
    if (!game.board.canPlay(column)) {
      refuse(column);
      return true;
    }

    drop(column);
    return true;
  }

  private void refuse(int column) {
    this.refusedColumn = column;
    this.refusedUntilMs = System.currentTimeMillis() + REFUSED_FLASH_MS;
    ui(SoundEvents.NOTE_BLOCK_BASS.value(), 0.7F, 0.4F);
  }

  /** Drops a disc in the chosen column and asks the server to play the villager's reply. */
  private void drop(int column) {
    // Read before applyLocalMove, which fills that cell.
    int row = game.board.landingRow(column);
    boolean yellow = game.isYellow(game.playerColour());

    game.applyLocalMove(column);
    this.falling = new DropAnimation(column, Math.max(row, 0), yellow, game.geometry.height(), System.currentTimeMillis());

    ui(SoundEvents.WOOD_PLACE, 1.3F, 0.6F);
    // Sent after the local drop; the server's next state packet replaces the board played ahead
    // here.
    ClientPlayNetworking.send(new ConnectFourDropC2S(game.gameId, column));
  }

  private void ui(SoundEvent sound, float pitch, float volume) {
    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
  }

  /** Left edge of {@code column} on screen. */
  private int cellX(int col) {
    return boardX + col * cell;
  }

  /** Top edge of row {@code row}, where row 0 is drawn at the bottom of the board as in a real falling disc game. */
  private int cellY(int row) {
    return boardY + (game.geometry.height() - 1 - row) * cell;
  }

  /** The column under the cursor, or {@code -1} when the cursor is not over the board. */
  private int hoveredColumn(int x, int y) {
    int rows = game.geometry.height();

    // The vertical range includes the ghost row above the slab, matching the hover band.
    if (y < boardY - cell || y > boardY + rows * cell) {
      return -1;
    }

    // floorDiv makes points left of the board negative so they are rejected instead of rounding to
    // column 0.
    int col = Math.floorDiv(x - boardX, cell);
    return col >= 0 && col < game.geometry.width() ? col : -1;
  }

  @Override
  public void onClose() {
    // Closing an unfinished game by any route, including the action button, resigns it.
    if (!game.outcome.isOver()) {
      ClientPlayNetworking.send(new ConnectFourResignC2S(game.gameId));
    }

    super.onClose();
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }
}
