/*
 * state.c - the reset state, and calc.dat: a magic, the size of Calc, then Calc itself.
 */
#include <stdio.h>
#include <string.h>
#include "calc.h"

static const char magic[8] = "CALCDAT1";

void calc_reset(Calc *c)
{
	memset(c, 0, sizeof *c);
	c->fix = 2;
	c->error = E_NONE;
}

int calc_save(const Calc *c, const char *path)
{
	FILE *f = fopen(path, "wb");
	int size = sizeof *c, ok;

	if (!f)
		return -1;
	ok = fwrite(magic, sizeof magic, 1, f) == 1 && fwrite(&size, sizeof size, 1, f) == 1 &&
		fwrite(c, sizeof *c, 1, f) == 1;
	return fclose(f) == 0 && ok ? 0 : -1;
}

/* 1 when a loaded state keeps every index in range. */
static int sane(const Calc *c)
{
	int i, ok = c->nlines >= 0 && c->nlines <= NLINES && c->pc >= 0 && c->pc <= c->nlines &&
		c->fix >= 0 && c->fix <= 9 && c->alev >= 0 && c->alev < 8 && c->pend.n <= 5 &&
		memchr(c->eint, 0, sizeof c->eint) && memchr(c->efrac, 0, sizeof c->efrac);

	for (i = 1; ok && i <= c->nlines; i++)
		ok = c->prog[i].n >= 1 && c->prog[i].n <= 5;
	return ok;
}

void calc_load(Calc *c, const char *path)
{
	static Calc t;
	FILE *f = fopen(path, "rb");
	char m[sizeof magic];
	int size;

	calc_reset(c);
	if (!f)
		return;
	if (fread(m, sizeof m, 1, f) == 1 && !memcmp(m, magic, sizeof m) &&
			fread(&size, sizeof size, 1, f) == 1 && size == sizeof t &&
			fread(&t, sizeof t, 1, f) == 1 && sane(&t)) {
		*c = t;
		c->pend.n = c->hold = c->run = c->inprog = c->stop = 0;
	}
	fclose(f);
}
