/*
 * Draws modal dialogs chosen by a MenuItem's index, and turns the pending key code into that
 * dialog's action. drawDialog mostly picks a pair of button labels, but builds custom layouts for
 * indexes 72 and 194 and an animated loading box for 631. handleCommand reads the pending key from
 * the game screen: -6 or -5 confirm, -7 cancels, and 48 acts on 72 and 194. It then clears the key
 * to -1000 on every path past its opening check. The loading box keeps its state across frames in
 * the progress, cycleIndex, completeCount, rewardSent and smallBoxImages fields, and handleCommand
 * resets them all together when 631 is dismissed.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.config.GameLabels;

public final class DialogHandler {
    private GameScreen gameState;
    private GameState owner;
    /**
     * Fill level of the loading bar for dialog 631, raised by 3 per draw and not capped, so it may
     * pass 100; handleCommand resets it to 0.
     */
    private int progress = 0;
    /**
     * Index into owner.rows for the entry shown under the loading bar; it advances once per draw
     * while the bar fills.
     */
    private int cycleIndex = 0;
    /**
     * Frame images for the loading box, loaded on first draw and set back to null on dismissal, so
     * each run loads them again.
     */
    private Image[] smallBoxImages = null;
    /**
     * Set once the reward message has been sent for the current loading run, so the per-frame
     * completion block sends it only once.
     */
    private boolean rewardSent = false;
    /**
     * Counts draws made at 100 percent, capped at 3; handleCommand will dismiss dialog 631 only
     * once this reaches 3.
     */
    private byte completeCount = 0;

    /**
     * gameState is read from the owner once, here. Later paths that need the live value read
     * owner.gameScreen directly.
     */
    public DialogHandler(GameState owner) {
        this.owner = owner;
        this.gameState = owner.gameScreen;
    }

    /**
     * Draws nothing when the item has no text. A null button label passed to Painter.drawDialog
     * stands for a missing button on that side.
     */
    public final void drawDialog(Graphics graphics, MenuItem item) {
        String text;
        if ((text = item.getText()) == null) {
            return;
        }
        // Case 200 with menuKind 0 falls through into default. Cases 72 and 336 can leave the
        // switch with break, after which nothing more is drawn.
        switch (item.index) {
            case 58:
            case 98:
            case 372:
                Painter.drawDialog(graphics, text, "接受", "拒绝");
                return;
            case 68:
            case 87:
            case 154:
            case 193:
            case 197:
            case 198:
            case 345:
            case 367:
            case 414:
            case 479:
            case 509:
            case 626:
            case 10000:
                Painter.drawDialog(graphics, text, "确定", null);
                return;
            // Custom panel: the text is wrapped to 210 px, the panel is lines times line height
            // plus 70, and it is centred in a 320 px height. With 3 lines at 16 px the height is
            // 118 and panelY is (320-118)>>1 = 101.
            case 72: {
                int lineHeight = GameConfig.fontHeight;
                String[] lines;
                int panelHeight = (lines = StringUtil.wrap(text, 210)).length * lineHeight + 70;
                int panelY = 320 - panelHeight >> 1;
                Painter.drawPanel(10, panelY, 220, panelHeight, graphics);
                int line;
                for (line = 0; line < lines.length; line++) {
                    Painter.drawText(lines[line], 15, panelY + 10 + line * lineHeight, 20, -1, 14327619, graphics);
                }
                // After the loop, line equals lines.length, so the goods cell and its item sit one
                // row below the last text line.
                this.gameState.drawGoodsCell(20, panelY + 10 + line * lineHeight, graphics, this.owner.selectedItem, false, false);
                this.gameState.drawGoods(this.owner.selectedItem, 45, panelY + 10 + line * lineHeight, graphics);
                int buttonY = panelY + panelHeight - 30;
                // 放弃 is placed three line heights from the panel's right edge, while 需求 sits at
                // the left.
                Painter.drawLabel(220 - lineHeight * 3, buttonY, "放弃", graphics, (byte) 0);
                Painter.drawLabel(20, buttonY, "需求", graphics, (byte) 0);
                if (this.gameState.drawOverlay(graphics)) {
                    return;
                }
                break;
            }
            case 194:
                // The profile it opened (screen 101) is painted with the screens, under the tips.
                if (this.gameState.screenState == 101) {
                    return;
                }

                // The rich text is built once and cached in eventPanel. handleCommand nulls it
                // when the dialog is answered, so the next event builds fresh text that includes
                // owner.currentLabel.
                if (this.gameState.eventPanel == null) {
                    this.gameState.eventPanel = new RichText(text + "\r\n0键查看 <#|c=" + 9 + "|a=|$>" + this.owner.currentLabel + "</#>信息", 14202742, (short) 220);
                }

                Painter.drawDialog(graphics, this.gameState.eventPanel, "确定", "拒绝");
                return;
            case 200:
                // menuKind 0 takes the default 确定/返回 buttons, 1 shows only 确定, and any other value
                // draws nothing.
                if (this.owner.menuKind != 0) {
                    if (this.owner.menuKind == 1) {
                        Painter.drawDialog(graphics, text, "确定", null);
                    }

                    return;
                }
            default:
                Painter.drawDialog(graphics, text, "确定", "返回");
                return;
            case 221:
                Painter.drawDialog(graphics, text, null, "返回");
                return;
            case 336:
                // The buttons depend on priority 2, 1 or 0; any other priority draws nothing.
                if (item.priority == 2) {
                    Painter.drawDialog(graphics, text, "设置高级密码", "以后设置");
                    return;
                }

                if (item.priority == 1) {
                    Painter.drawDialog(graphics, text, null, "返回");
                    return;
                }

                if (item.priority == 0) {
                    Painter.drawDialog(graphics, text, "重新设置", null);
                    return;
                }
                break;
            case 427:
                // A new RichText is built on every draw call here, unlike the cached one for index 194.
                Painter.drawDialog(graphics, new RichText(text, 14202742, (short) 220), null, "返回");
                return;
            case 491:
                Painter.drawDialog(graphics, text, "同意", "拒绝");
                return;
            case 584:
                Painter.drawDialog(graphics, text, "绑定", "非绑定");
                return;
            case 608:
                // The permission state decides the labels: 允许/不允许 when granted, otherwise the
                // plain 确定/返回 pair.
                if (Permission.getInstance().isGranted()) {
                    Painter.drawDialog(graphics, text, "允许", "不允许");
                    return;
                }

                Painter.drawDialog(graphics, text, "确定", "返回");
                return;
            case 631:
                // The item text is ignored here; the dialog is the animated loading box.
                this.drawLoadingBar(graphics);
                return;
            case 636:
                Painter.drawDialog(graphics, text, "确定", "返回");
                return;
        }

    }

    /**
     * Lays the box out on a 240 px wide screen. Each image is drawn with its mirrored copy beside
     * it. Transforms 0, 1, 2 and 3 are the MIDP Sprite values for none, mirror-rot180, mirror and
     * rot180. Anchor 20 is TOP|LEFT and 24 is TOP|RIGHT.
     */
    private void drawLoadingBar(Graphics graphics) {
        if (this.smallBoxImages == null) {
            this.smallBoxImages = new Image[4];

            for (int i = 0; i < 4; ++i) {
                System.out.println("png" + "/smallbox" + i + ".png");
                this.smallBoxImages[i] = ImageLoader.loadImage("/smallbox" + i + ".png");
            }
        }

        int frameHeight = 0;
        // Derived positions come from image 3. If it is 40 px high, boxHeight is 80, the icon y is
        // 117+((80-20)>>1) = 147, and barTop is 80+131 = 211.
        int boxHeight = this.smallBoxImages[3].getHeight() << 1;
        int iconY = 117 + (boxHeight - 20 >> 1);
        int barTop = boxHeight + 139 - 8;
        // The loading image is a shared static on Painter, loaded only on its first use by any
        // caller.
        if (Painter.loadingImage == null) {
            Painter.loadingImage = ImageLoader.loadImage("/loading2.png");
        }

        if (this.smallBoxImages != null) {
            // outer frame: top edge, mirrored halves
            int frameX = 240 - (this.smallBoxImages[2].getWidth() << 1) >> 1;
            graphics.drawRegion(this.smallBoxImages[2], 0, 0, this.smallBoxImages[2].getWidth(), this.smallBoxImages[2].getHeight(), 0, frameX, 87, 20);
            graphics.drawRegion(this.smallBoxImages[2], 0, 0, this.smallBoxImages[2].getWidth(), this.smallBoxImages[2].getHeight(), 2, frameX + this.smallBoxImages[2].getWidth(), 87, 20);
            int frameY = 87 + this.smallBoxImages[2].getHeight();
            // The frame is the image height plus 100 stretched rows; textY below is derived from
            // this value.
            frameHeight = this.smallBoxImages[2].getHeight() + 100;

            // stretch the last pixel row to build the frame body
            for (int row = 0; row < 100; ++row) {
                graphics.drawRegion(this.smallBoxImages[2], 0, this.smallBoxImages[2].getHeight() - 1, this.smallBoxImages[2].getWidth(), 1, 0, frameX, frameY + row, 20);
                graphics.drawRegion(this.smallBoxImages[2], 0, this.smallBoxImages[2].getHeight() - 1, this.smallBoxImages[2].getWidth(), 1, 2, frameX + this.smallBoxImages[2].getWidth(), frameY + row, 20);
            }

            frameY += 100;
            int footerY = frameY + this.smallBoxImages[2].getHeight() - 30;
            // The footer is filled with 5 px strips taken from column 16 of image 0. With frameX
            // 20 that gives (240-40)/5 = 40 strips.
            int tileCount = (240 - (frameX << 1)) / 5;

            for (int tile = 0; tile < tileCount; ++tile) {
                graphics.drawRegion(this.smallBoxImages[0], 16, 0, 5, this.smallBoxImages[0].getHeight(), 0, frameX + tile * 5, footerY, 20);
            }

            // End caps go on top of the strips: the left half of image 0 at frameX, and its mirror
            // anchored right at 240-frameX.
            graphics.drawRegion(this.smallBoxImages[0], 0, 0, this.smallBoxImages[0].getWidth() / 2, this.smallBoxImages[0].getHeight(), 0, frameX, footerY, 20);
            graphics.drawRegion(this.smallBoxImages[0], 0, 0, this.smallBoxImages[0].getWidth() / 2, this.smallBoxImages[0].getHeight(), 2, 240 - frameX, footerY, 24);
            // Image 1 forms a symmetric box at y 95 from four quadrants. The lower row uses
            // mirror-rot180 and rot180, which flip the upper pair vertically.
            int innerX = 240 - (this.smallBoxImages[1].getWidth() << 1) >> 1;
            graphics.drawRegion(this.smallBoxImages[1], 0, 0, this.smallBoxImages[1].getWidth(), this.smallBoxImages[1].getHeight(), 0, innerX, 95, 20);
            graphics.drawRegion(this.smallBoxImages[1], 0, 0, this.smallBoxImages[1].getWidth(), this.smallBoxImages[1].getHeight(), 2, innerX + this.smallBoxImages[1].getWidth(), 95, 20);
            graphics.drawRegion(this.smallBoxImages[1], 0, 0, this.smallBoxImages[1].getWidth(), this.smallBoxImages[1].getHeight(), 1, innerX, 95 + this.smallBoxImages[1].getHeight(), 20);
            graphics.drawRegion(this.smallBoxImages[1], 0, 0, this.smallBoxImages[1].getWidth(), this.smallBoxImages[1].getHeight(), 3, innerX + this.smallBoxImages[1].getWidth(), 95 + this.smallBoxImages[1].getHeight(), 20);
            // Image 3 is arranged the same way at y 117; its lower half starts at 95+height+22,
            // which equals 117+height.
            int boxX = 240 - (this.smallBoxImages[3].getWidth() << 1) >> 1;
            graphics.drawRegion(this.smallBoxImages[3], 0, 0, this.smallBoxImages[3].getWidth(), this.smallBoxImages[3].getHeight(), 0, boxX, 117, 20);
            graphics.drawRegion(this.smallBoxImages[3], 0, 0, this.smallBoxImages[3].getWidth(), this.smallBoxImages[3].getHeight(), 2, boxX + this.smallBoxImages[3].getWidth(), 117, 20);
            graphics.drawRegion(this.smallBoxImages[3], 0, 0, this.smallBoxImages[3].getWidth(), this.smallBoxImages[3].getHeight(), 1, boxX, 95 + this.smallBoxImages[3].getHeight() + 22, 20);
            graphics.drawRegion(this.smallBoxImages[3], 0, 0, this.smallBoxImages[3].getWidth(), this.smallBoxImages[3].getHeight(), 3, boxX + this.smallBoxImages[3].getWidth(), 95 + this.smallBoxImages[3].getHeight() + 22, 20);
        }

        // The bar sits midway between barTop and the text line. With image 2 at 30 px, textY is
        // 217, and with barTop 211, barY is 211+(6>>1) = 214.
        int textY = frameHeight + 87;
        int labelY;
        int barY = labelY = barTop + (textY - barTop >> 1);
        // Each row holds the name, the image key, a colour index and a count in slots 0 to 3. With
        // no rows, only the bar is drawn.
        if (this.owner.rows != null) {
            // cycle through the candidates until the bar is full, then show the last one
            if (this.progress < 100) {
                // The modulo uses length-1, so the last row is held back until the bar is full.
                // With 5 rows the index cycles 1,2,3,0,1... and then settles on 4. At least two
                // rows are needed for this step.
                this.cycleIndex = ++this.cycleIndex % (this.owner.rows.length - 1);
            } else {
                this.cycleIndex = this.owner.rows.length - 1;
            }
            String[] row;
            int colorIndex = Integer.parseInt((row = this.owner.rows[this.cycleIndex])[2]);
            this.gameState.drawImageByKey(row[1], 110, iconY, graphics, GameLabels.colorPalette[colorIndex], GameLabels.colorTable[colorIndex], 0, false);
            String name = row[0];
            // The previous colour is restored after the name is drawn, so later painting keeps its
            // colour.
            int color = graphics.getColor();
            graphics.setColor(GameLabels.colorPalette[colorIndex]);
            if (this.progress < 100) {
                graphics.drawString(name, 240 - graphics.getFont().stringWidth(name) >> 1, textY, 20);
            } else {
                // Once full, the name is shown with its count as name X count, centred like the
                // cycling names.
                String label = name + "X" + row[3];
                graphics.drawString(label, 240 - graphics.getFont().stringWidth(label) >> 1, textY, 20);
            }

            graphics.setColor(color);
        }

        this.progress += 3;
        int percent;
        // percent is the progress clamped to 100, since *100/100 leaves it unchanged. Starting
        // from 0, the 34th draw reaches 102, which shows as 100.
        Painter.drawProgress(percent = (this.progress > 100 ? 100 : this.progress) * 100 / 100, barY, graphics, 100);
        if (percent == 100) {
            // The success label and the reward appear from the third full draw onward, and
            // refreshFlag is set on each such draw.
            ++this.completeCount;
            if (this.completeCount >= 3) {
                this.completeCount = 3;
                this.owner.gameScreen.refreshFlag = true;
                Painter.drawLabel(240 - graphics.getFont().stringWidth("祈福成功") - 12 >> 1, labelY - 5, "祈福成功", graphics, (byte) 0);
                // rewardSent ensures the message goes out once per run, even though this block
                // repeats every frame. With no rows (an earlier 祈福 dismissed cleared them) there is
                // no reward to report.
                if (!this.rewardSent && this.owner.rows != null) {
                    // The reward named is always the last row, the same row the bar settles on
                    // when full.
                    this.owner.sender.send("恭喜你获得" + this.owner.rows[this.owner.rows.length - 1][0] + "X" + this.owner.rows[this.owner.rows.length - 1][3]);
                    this.rewardSent = true;
                }
            }
        }
    }

    /**
     * Returns true when the pending key was consumed by this dialog. With force set, the absence
     * of a key is treated as a cancel.
     */
    public final boolean handleCommand(MenuItem item, boolean force) {
        // -1000 marks no pending key. Without force there is nothing to do and the method returns
        // false; with force the key becomes -7.
        if (this.gameState.getPendingCode() == -1000) {
            if (!force) {
                return false;
            }
            // Dialog 194 does not run out while the profile it opened (screen 101) is shown: it
            // gets its life back.
            if (item.index == 194 && this.gameState.screenState == 101) {
                // This early return skips the final reset, so the pending code stays at -1000.
                item.setDuration((short) 200);
                return false;
            }

            this.gameState.setPendingCode(-7);
        }

        MenuItem current = item;
        DialogHandler handler = this;
        boolean handled = false;
        boolean result;
        // When the game is not running, the result is false, but the pending key is still cleared
        // at the end.
        if (!handler.gameState.isRunning()) {
            result = false;
        } else {
            int key = handler.gameState.getPendingCode();
            int index = current.index;
            // originX carries the dialog's argument, passed to most of the owner calls below.
            int arg = current.originX;
            if (index == 631) {
                // Before three full draws have happened, every key is ignored and the dialog
                // stays. After that, any confirm or cancel key clears all loading state and
                // owner.rows, and frees owner.busy.
                if (handler.completeCount == 3 && (key == -6 || key == -5 || key == -7)) {
                    handled = true;
                    handler.progress = 0;
                    handler.owner.rows = null;
                    handler.cycleIndex = 0;
                    handler.rewardSent = false;
                    handler.owner.busy = false;
                    handler.completeCount = 0;
                    handler.smallBoxImages = null;
                    handler.owner.gameScreen.refreshFlag = true;
                }
            } else if (index == 633) {
                // The shop dialog confirms through ShopPanel on either confirm key. Cancel returns
                // it to sub-state 0 and also resets the panel when viewMode is 0.
                if (key == -6 || key == -5) {
                    ShopPanel.getInstance().confirm();
                    handled = true;
                } else if (key == -7) {
                    ShopPanel.getInstance().subState = 0;
                    handled = true;
                    if (ShopPanel.getInstance().viewMode == 0) {
                        ShopPanel.getInstance().reset();
                    }
                }
            } else if (index == 72) {
                // Keys reach this dialog only when the game screen's own handleDialog returns
                // false. Key 48 acts on the selected item but leaves handled false.
                if (!handler.gameState.handleDialog()) {
                    if (key == -6) {
                        handled = true;
                        handler.owner.selectRow(arg, false);
                    } else if (key == -7) {
                        handled = true;
                        handler.owner.selectRow(arg, true);
                    } else if (key == 48) {
                        handler.owner.selectItem(handler.owner.selectedItem);
                    }
                }
            } else if (index == 194) {
                // While the profile is open, keys go to CharacterScreen and handled stays false,
                // so the dialog remains.
                if (handler.gameState.screenState == 101) {
                    CharacterScreen.getInstance().onEvent(key, (short) 101);
                } else if (key == -6 || key == -5) {
                    handled = true;
                    // Answering with 1 or 0 also drops the cached eventPanel, so the next event
                    // redraws with new text.
                    handler.owner.respond((byte) 1, arg);
                    handler.gameState.eventPanel = null;
                } else if (key == 48) {
                    // Key 48 opens the profile for currentLabel, which sets up the screen-101
                    // branches in both methods.
                    CharacterScreen.getInstance().openProfile(handler.owner.currentLabel, arg);
                } else if (key == -7) {
                    handled = true;
                    handler.owner.respond((byte) 0, arg);
                    handler.gameState.eventPanel = null;
                }
            } else if (index == 428) {
                if (key == -6) {
                    handler.owner.refresh();
                    handled = true;
                } else if (key == -7) {
                    handled = true;
                }
            } else if (index == 364) {
                if (key == -6 || key == -5) {
                    ShopPanel.getInstance().reset();
                    handled = true;
                } else if (key == -7) {
                    handled = true;
                }
            } else if (index == 365) {
                if (key == -6 || key == -5) {
                    // Sends the currently chosen entry from ChoiceTable, then sets the choice
                    // index back to 1 for the next use.
                    handler.owner.sender.send(ChoiceTable.choices[ChoiceTable.choiceIndex]);
                    ChoiceTable.choiceIndex = 1;
                    handled = true;
                } else if (key == -7) {
                    handled = true;
                }
            } else if (key != -6 && key != -5) {
                if (key == -7) {
                    handled = true;
                    switch (index) {
                        case 4:
                            break;
                        case 13:
                            // Cancel opens the entry with a fixed last argument of 2, whereas
                            // confirm passes the item's layer.
                            handler.owner.openEntry(arg, current.priority, current.originY, (byte) 2);
                            break;
                        case 58:
                            handler.owner.setChecked(false, arg);
                            break;
                        case 72:
                            handler.owner.selectRow(arg, false);
                            break;
                        case 98:
                            handler.owner.itemList.openPage(false, current.originX, current.originY);
                            break;
                        case 114:
                            handler.owner.setOption(false, arg, false);
                            break;
                        case 192:
                            handler.gameState.setScreen((short) 10, false);
                            break;
                        case 200:
                            if (handler.owner.menuKind == 0) {
                                handler.gameState.setScreen((short) 10, false);
                            }
                            break;
                        case 201:
                            handler.owner.enterItem(false, arg);
                            break;
                        case 213:
                            handler.gameState.dirty = false;
                            break;
                        case 230:
                            if (arg == 1) {
                                handler.gameState.expelIndex = 0;
                            }
                            break;
                        case 233:
                            handler.gameState.expelIndex = 0;
                            break;
                        case 372:
                            handler.owner.menuLevel.openPage(false, current.originX, current.originY);
                            break;
                        case 429:
                            handler.owner.openShop(false);
                            break;
                        case 452:
                            handler.owner.openTasks(true, false, handler.owner.taskMenuLabels);
                            break;
                        case 541:
                            handler.owner.itemList.showAll(false);
                            break;
                        case 584:
                            handler.owner.setStatus((byte) 0);
                            break;
                        case 634:
                            handler.owner.sendConsent((byte) 0, (byte) -1, arg);
                            System.out.println("不同意");
                            break;
                        // Cancel here runs cancelPending before resetting pending; confirm only
                        // resets it.
                        case 999999:
                            handler.owner.cancelPending(false);
                            handler.owner.pending.reset(false);
                            break;
                        // Any index without its own case switches its WidgetRegistry entry off on
                        // cancel. The confirm switch below switches it on.
                        default:
                            WidgetRegistry.getInstance().setEnabled(current.index, false);
                            break;
                    }
                }
            } else {
                // Confirm path: every index counts as handled, even those whose case does nothing,
                // such as 345.
                handled = true;
                switch (index) {
                    case 13:
                        handler.owner.openEntry(arg, current.priority, current.originY, current.layer);
                        break;
                    case 38:
                        handler.owner.setGroup(handler.owner.selectedGroup, handler.owner.selectedSlotCount, (byte) 1);
                        break;
                    case 40:
                        handler.owner.showItem(handler.owner.itemRefs[handler.gameState.cursor], (byte) 1);
                        break;
                    // Acts only when the item under the cursor has ownedCount 0, which unchecks
                    // and removes it. If the cursor was 0, state becomes 0. If the cursor was on
                    // the last item, it moves back one: with size 3 and cursor 2 the cursor
                    // becomes 1, and state becomes 1.
                    case 48: {
                        Vector outfitItems;
                        ItemEntry outfitItem = (ItemEntry) (outfitItems = handler.owner.outfitItems).elementAt(handler.gameState.cursor);
                        int size = outfitItems.size();
                        if (outfitItem.ownedCount == 0) {
                            handler.owner.setChecked(false, outfitItem.entryId);
                            outfitItems.removeElementAt(handler.gameState.cursor);
                            if (handler.gameState.cursor == 0) {
                                handler.gameState.state = 0;
                                break;
                            }

                            if (handler.gameState.cursor == size - 1) {
                                --handler.gameState.cursor;
                            }

                            handler.gameState.state = 1;
                        }
                        break;
                    }
                    case 52:
                        handler.owner.setMenu((byte) 1);
                        break;
                    case 58:
                        handler.owner.setChecked(true, arg);
                        break;
                    case 64:
                        GameScreen.chatEnabled2 = true;
                        GameScreen.chatMuted = false;
                        handler.owner.menuLevel.clear();
                        break;
                    case 72:
                        handler.owner.selectRow(arg, true);
                        break;
                    case 76:
                    case 511:
                        handler.gameState.state = 2;
                        break;
                    case 81:
                        handler.owner.setSlot(handler.owner.selectedSlotCount, (byte) 1);
                        break;
                    case 86:
                        handler.owner.openMenu();
                        break;
                    case 98:
                        handler.owner.itemList.openPage(true, current.originX, current.originY);
                        break;
                    case 102:
                        handler.owner.itemList.close();
                        break;
                    case 103:
                        handler.owner.itemList.toggle(true);
                        break;
                    case 105:
                        handler.owner.itemList.clear();
                        break;
                    case 114:
                        handler.owner.setOption(false, arg, true);
                        break;
                    case 181:
                        handler.owner.setFilter((byte) -1);
                        break;
                    case 192:
                        handler.owner.toggleItem(handler.owner.pendingItemId, true);
                        break;
                    case 193:
                    case 197:
                    case 198:
                        handler.gameState.setScreen((short) 10, false);
                        break;
                    case 200:
                        // The menu item is shown only for menuKind 0, but the screen switch to 10
                        // happens for every kind.
                        if (handler.owner.menuKind == 0) {
                            handler.owner.showMenuItem(handler.owner.pendingMenuItem);
                        }

                        handler.gameState.setScreen((short) 10, false);
                        break;
                    case 201:
                        handler.owner.enterItem(true, arg);
                        handler.gameState.setScreen((short) 2, true);
                        break;
                    case 213:
                        // Acts only while dirty. An empty item list gets the current mail page as
                        // a string before being passed on, and dirty is then cleared.
                        if (handler.gameState.dirty) {
                            Vector itemList;
                            if ((itemList = handler.gameState.getItemList()).size() > 0) {
                                handler.owner.showItems(itemList);
                            } else {
                                itemList.addElement(String.valueOf(handler.gameState.mailPage));
                                handler.owner.showItems(itemList);
                            }

                            handler.gameState.dirty = false;
                        }
                        break;
                    case 226:
                        handler.owner.itemList.closeAll(true);
                        break;
                    case 230:
                        if (arg == 1) {
                            handler.owner.expel(handler.owner.itemRows[handler.gameState.expelIndex]);
                        }
                        break;
                    case 232:
                        // With arg 1 it gathers the arguments for addItem. baseType comes from the
                        // selected item unless itemFields[7] is non-empty. The count defaults to 1
                        // and the reward to 0, each replaced by map items 3 and 4 when they are
                        // non-zero.
                        if (arg == 1) {
                            Holder holder;
                            ItemSlot itemSlot;
                            Item slotItem;
                            byte baseType = (slotItem = (itemSlot = (ItemSlot) (holder = handler.gameState.getBuilding(handler.gameState.menu2.activeId)).owner
                                    .getElement((byte) 0)).getSelectedItem()).baseType;
                            String[] itemData;
                            if ((itemData = handler.owner.itemFields)[7].length() != 0) {
                                baseType = Byte.parseByte(itemData[7]);
                            }

                            int itemCount = 1;
                            NumberField countCell;
                            if ((countCell = handler.gameState.getMapItem(3)).value != 0L) {
                                // The long value is narrowed to int, so values beyond the int
                                // range wrap.
                                itemCount = (int) countCell.value;
                            }

                            int rewardValue = 0;
                            NumberField rewardCell;
                            if ((rewardCell = handler.gameState.getMapItem(4)).value != 0L) {
                                rewardValue = (int) rewardCell.value;
                            }

                            // The level defaults to levelValues[2] and is replaced only when
                            // itemFields[6] exactly matches one of the first three level names.
                            int level = DataSource.levelValues[2];
                            if (itemData[6].length() != 0) {
                                String[] levelNames = DataSource.levelNames;
                                if (itemData[6].equals(levelNames[0])) {
                                    level = DataSource.levelValues[0];
                                } else if (itemData[6].equals(levelNames[1])) {
                                    level = DataSource.levelValues[1];
                                } else if (itemData[6].equals(levelNames[2])) {
                                    level = DataSource.levelValues[2];
                                }
                            }

                            handler.owner.addItem(slotItem.itemId, itemSlot.getSelectedIndex(), baseType, itemCount, rewardValue, level);
                        }
                        break;
                    case 233:
                        if (arg == 1) {
                            handler.owner.equip(handler.owner.itemRows[handler.gameState.expelIndex]);
                        }
                        break;
                    case 242:
                        handler.owner.clearAll();
                        handler.gameState.resetPrompt(0);
                        break;
                    case 265:
                        handler.owner.showChat(handler.owner.chatIndex, true);
                        break;
                    case 276:
                        handler.owner.itemList.load();
                        break;
                    case 278:
                        handler.gameState.setScreen((short) 23, true);
                        break;
                    case 318:
                        handler.owner.handleSlot(arg);
                        break;
                    case 333:
                        handler.owner.setPanel(true);
                        break;
                    case 336:
                        // Only priorities 2 and 0 open dialog 17; priority 1 is handled without
                        // any action.
                        if (current.priority == 2 || current.priority == 0) {
                            handler.gameState.openDialog(17, true, null, 0);
                        }
                        break;
                    case 345:
                        break;
                    case 368:
                        handler.owner.openBattle(true);
                        break;
                    case 372:
                        handler.owner.menuLevel.openPage(true, current.originX, current.originY);
                        break;
                    case 374:
                        handler.owner.menuLevel.close();
                        break;
                    case 375:
                        handler.owner.menuLevel.toggle(true);
                        break;
                    case 377:
                        handler.owner.menuLevel.refresh();
                        break;
                    case 382:
                        handler.owner.menuLevel.load();
                        break;
                    case 387:
                        handler.owner.menuLevel.closeAll(true);
                        break;
                    case 388:
                        handler.owner.menuLevel.showAll(true);
                        break;
                    case 389:
                        handler.owner.menuLevel.setLocked(true);
                        break;
                    case 397:
                        handler.owner.releasePendingPet();
                        break;
                    case 429:
                        handler.owner.openShop(true);
                        break;
                    case 430:
                        handler.owner.sendGroup(handler.owner.targetGroup);
                        break;
                    case 446:
                        handler.owner.selectSeat(handler.owner.selectedSeat);
                        break;
                    case 452:
                        handler.owner.openTasks(true, true, handler.owner.taskMenuLabels);
                        break;
                    case 490:
                        handler.owner.applyItem(handler.owner.pendingSlot);
                        break;
                    case 491:
                        handler.owner.setChecked(true, handler.owner.pendingCode);
                        break;
                    case 499:
                        handler.owner.finish();
                        break;
                    case 541:
                        handler.owner.itemList.showAll(true);
                        break;
                    case 542:
                        handler.owner.itemList.reload();
                        break;
                    case 560:
                        handler.owner.sendUnit((byte) current.originX, (byte) current.originY);
                        break;
                    case 563:
                        GuildWarScreen.getInstance().requestSignUp();
                        break;
                    case 574: {
                        // The action time is stamped before the request is sent. Message 575
                        // carries the bytes of a freshly created DataReader.
                        handler.gameState.lastActionTime = ImageLoader.currentTime();
                        DataReader reader = new DataReader();
                        handler.owner.send(575, reader.toByteArray());
                        break;
                    }
                    case 581:
                        // originX 1 calls showList(false), and any other value calls
                        // showList(true).
                        if (current.originX == 1) {
                            handler.owner.showList(false);
                            break;
                        }
                        handler.owner.showList(true);
                        break;
                    case 584:
                        handler.owner.setStatus((byte) 1);
                        break;
                    case 598:
                        Timer.getInstance().start();
                        break;
                    case 634:
                        handler.owner.setChecked(handler.owner.pendingUnit, arg);
                        System.out.println("同意");
                        break;
                    case 636:
                        GasCultivationScreen.getInstance().sendGridChange((byte) -3);
                        break;
                    case 999999:
                        handler.owner.pending.reset(false);
                        break;
                    default:
                        // Matches the cancel default: indexes without their own case switch their
                        // WidgetRegistry entry on when confirmed.
                        WidgetRegistry.getInstance().setEnabled(current.index, true);
                        break;
                }
            }
            result = handled;
        }

        // Clears the key so the same press is not handled again on the next call, including when
        // the result is false.
        this.gameState.setPendingCode(-1000);
        return result;
    }
}
